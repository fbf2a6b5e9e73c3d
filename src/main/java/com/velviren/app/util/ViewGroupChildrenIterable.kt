/*
 * Lets a view group's children be looped over with for-in.
 */
package com.velviren.app.util

import android.view.View
import android.view.ViewGroup

/**
 * Provides an Iterable interface over a view group's children.
 */
class ViewGroupChildrenIterable(private val viewGroup: ViewGroup) : Iterable<View> {
    override fun iterator(): Iterator<View> {
        // The child count is read once, when the iterator is created. Children added or removed
        // during the loop therefore do not change where hasNext stops.
        val size = viewGroup.childCount

        return object : Iterator<View> {
            var i = 0

            override fun hasNext(): Boolean = i < size

            override fun next(): View = viewGroup.getChildAt(i++)
        }
    }
}
