package com.velviren.app.ui.common

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.functions.Consumer

/**
 * The search field of a SearchableList: one single-line EditText built in code.
 */
class SearchView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val editText = EditText(context).apply { setSingleLine() }

    init {
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    val focusChanges: Observable<Boolean> = RxView.focusChanges(editText)

    val hint = Consumer<CharSequence> { editText.hint = it }

    /**
     * Emits the current text at once, then each change, lowercased like SearchAdapter's item text.
     */
    val query: Observable<String> = RxTextView.textChanges(editText).map { it.toString().toLowerCase() }
}
