/*
 * Keeps a text view's first text size as a ceiling, then on every setText turns autosizing off and
 * back on as uniform sizing from 2sp up to that size in 1sp steps, so each new text is fitted
 * again.
 */
package com.velviren.app.ui

import android.content.Context
import android.support.v4.widget.TextViewCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.util.TypedValue
import com.velviren.app.util.pxToSp

class MyAutoSizeTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var size: Int? = null

    override fun setText(text: CharSequence?, type: BufferType?) {
        // The size is read only once, so later size changes never raise the ceiling.
        if (size == null) {
            size = context.pxToSp(textSize.toInt()).toInt()
        }
        super.setText(text, type)
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 2, size!!, 1, TypedValue.COMPLEX_UNIT_SP)
    }
}
