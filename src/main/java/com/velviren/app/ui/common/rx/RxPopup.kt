/*
 * A popup menu themed with R.style.PopupMenu that takes plain string items and reports each click
 * as the clicked item's title.
 */
package com.velviren.app.ui.common.rx

import android.support.v7.widget.PopupMenu
import android.view.ContextThemeWrapper
import android.view.View
import com.velviren.app.R
import com.jakewharton.rxbinding2.support.v7.widget.RxPopupMenu
import io.reactivex.Observable

class RxPopup(anchor : View) : PopupMenu(ContextThemeWrapper(anchor.context, R.style.PopupMenu), anchor) {
    /**
     * Items hold only a title, so the title is the whole click payload; two items with equal
     * titles emit the same string.
     */
    val itemClicks: Observable<String> = RxPopupMenu.itemClicks(this).map { it.title.toString() }

    fun setItems(items: Iterable<String>) {
        // Clearing first makes each call replace the items instead of appending to them.
        menu.clear()
        items.forEach { menu.add(it) }
    }
}
