/*
 * Renders date labels for a snapping picker list, drawing the snapped row in white and every other
 * row in the halfWhite colour. Assigning a new list runs a diff against the previous list and
 * dispatches only the rows that changed. Rows are matched by their text. The first and last rows
 * show extra spacer views, so a row that moves into or out of an edge position is treated as
 * changed and rebound.
 */
package com.velviren.app.ui.common.datepicker

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velviren.app.App
import com.velviren.app.R
import com.velviren.app.ui.common.datepicker.base.DatePickerRvData
import kotlin.properties.Delegates

class DatePickerRvAdapter : RecyclerView.Adapter<DatePickerRvAdapter.DatePickerVH>() {

    /**
     * The observable delegate calls this after the backing field already holds the new list, so
     * getItemCount reports the new size while the updates are dispatched; the diff is computed on
     * the thread doing the assignment.
     */
    var items by Delegates.observable(listOf<DatePickerRvData>()) { _, old, new ->
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = new.size
            // Identity is the text alone, so moving "12" from index 0 to index 1 is treated as a
            // move of the same row, not as a remove plus an insert.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                old[oldItemPosition].text == new[newItemPosition].text

            // First and last rows carry extra padding, so a change of edge position counts as a content change
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = old[oldItemPosition]
                val newItem = new[newItemPosition]

                if (oldItem.isSnap != newItem.isSnap)
                    return false
                // Example: an item at old index 0 that lands at new index 1 loses its top spacer,
                // so it returns false here and gets rebound.
                if ((0 == oldItemPosition) != (0 == newItemPosition))
                    return false
                if ((old.size - 1 == oldItemPosition) != (new.size - 1 == newItemPosition))
                    return false
                return true
            }
        }).dispatchUpdatesTo(this)
    }

    companion object {
        /**
         * Resolved once from the application context on first access and then reused for every
         * bind.
         */
        val HALF_WHITE by lazy { ContextCompat.getColor(App.instance, R.color.halfWhite) }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DatePickerVH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.date_picker_rv_item, parent, false)
        return DatePickerVH(v)
    }

    override fun onBindViewHolder(holder: DatePickerVH, position: Int) {
        val item = items[holder.adapterPosition]

        with(holder.dateText) {
            text = item.text
            setTextColor(if (item.isSnap) Color.WHITE else HALF_WHITE)
        }

        // Only row 0 shows the top spacer and only the last row shows the bottom spacer; both
        // checks use the holder's current adapter position.
        holder.datePaddingTop.visibility = if (0 == holder.adapterPosition) View.VISIBLE else View.GONE
        holder.datePaddingBottom.visibility = if (itemCount - 1 == holder.adapterPosition) View.VISIBLE else View.GONE
    }

    inner class DatePickerVH(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The lookups are force-unwrapped, so the inflated layout must contain all three ids, or
         * creating the holder throws.
         */
        val dateText = itemView.findViewById<TextView>(R.id.dateText)!!
        val datePaddingTop = itemView.findViewById<View>(R.id.datePaddingTop)!!
        val datePaddingBottom = itemView.findViewById<View>(R.id.datePaddingBottom)!!
    }
}
