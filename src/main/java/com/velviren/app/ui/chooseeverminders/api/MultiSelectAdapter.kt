/*
 * Shows a list of everminder entries as avatar and name rows, and keeps the current list in a
 * BehaviorRelay that is refreshed on every submitList. A click on the row at position 0 emits on
 * clickOnAddEverMinders. A click on any other row opens a popup whose Replace choice emits that
 * position on clickOnReplaceVelviRen and whose Remove choice drops the item and resubmits the
 * list. Click subscriptions are made when a row is attached and cleared when it is detached. The
 * replace and add methods build new lists from the relay value.
 */
package com.velviren.app.ui.chooseeverminders.api

import android.graphics.Color
import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velviren.app.R
import com.velviren.app.ui.common.rx.RxPopup
import com.velviren.app.util.loadAvatar
import com.velviren.app.util.loggedClicks
import com.velviren.app.util.ViewUtil
import com.jakewharton.rxrelay2.BehaviorRelay
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

class MultiSelectAdapter(_items: List<MultiSelectAdapter.Item>) :
    ListAdapter<MultiSelectAdapter.Item, MultiSelectAdapter.MultiSelectViewHolder>(diffCallback) {

    companion object {
        /**
         * Rows match by everminderid, and a matched row is rebound only when the two items are not
         * equal by ==.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<Item>() {
            override fun areItemsTheSame(oldItem: Item, newItem: Item) =
                oldItem.everminderid == newItem.everminderid

            override fun areContentsTheSame(oldItem: Item, newItem: Item) =
                oldItem == newItem
        }

        private const val REPLACE = "Replace"
        private const val REMOVE = "Remove"

        // Pic value marking the entry that adds new everminders
        private const val ADD_USER = "add_user"

        private val POPUP_ITEMS = listOf(REPLACE, REMOVE)
    }

    val clickOnAddEverMinders = PublishSubject.create<Int>()
    val clickOnReplaceVelviRen = PublishSubject.create<Int>()

    /**
     * Holds the list last passed to submitList, and replace, add, Remove and the popup check read
     * this value.
     */
    val items = BehaviorRelay.createDefault(_items)

    init {
        submitList(items.value!!)
    }

    /**
     * The relay is updated before super, so it already holds the new list when the diff starts,
     * and a null list makes the !! throw.
     */
    override fun submitList(list: List<Item>?) {
        items.accept(list!!.toMutableList())
        super.submitList(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiSelectViewHolder {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.choose_velviren_multi_select_list_item, parent, false)
            .let(::MultiSelectViewHolder)
    }

    override fun onBindViewHolder(holder: MultiSelectViewHolder, position: Int) {
        val item = getItem(position)

        holder.tvText.text = item.firstname
        val imvButton = holder.imvButton
        // An ADD_USER row gets a plus icon with no border, and every other row gets a 1dp white
        // border and the avatar loaded from pic.
        if (item.pic == ADD_USER) {
            imvButton.setImageResource(R.drawable.plus_circle)
            imvButton.borderWidth = ViewUtil.dpToPx(0)
        } else {
            imvButton.borderColor = Color.WHITE
            imvButton.borderWidth = ViewUtil.dpToPx(1)
            imvButton.loadAvatar(item.pic)
        }
    }

    override fun onViewAttachedToWindow(holder: MultiSelectViewHolder) {
        // Subscriptions are made again on each attach, and adapterPosition is read at click time,
        // so a recycled holder acts on its current row.
        holder.rxPopup.itemClicks.subscribe { text ->
            when (text) {
                REMOVE -> {
                    // A copy of the relay list loses the item at this holder's position and is
                    // resubmitted.
                    items.value!!
                        .toMutableList()
                        .apply { remove(getItem(holder.adapterPosition)) }
                        .also { submitList(it) }
                }
                REPLACE -> {
                    clickOnReplaceVelviRen.onNext(holder.adapterPosition)
                }
            }

        }.addTo(holder.compositeDisposable)

        holder.itemView.loggedClicks().subscribe {
            // Position 0 is taken as the add entry whatever its pic value is.
            if (holder.adapterPosition == 0) {
                clickOnAddEverMinders.onNext(0)
            } else {
                if (items.value!![holder.adapterPosition].showPopup) {
                    holder.rxPopup.show()
                }
            }
        }.addTo(holder.compositeDisposable)
    }

    override fun onViewDetachedFromWindow(holder: MultiSelectViewHolder) {
        // Clear, not dispose, leaves the CompositeDisposable usable for the next attach.
        holder.compositeDisposable.clear()
        super.onViewDetachedFromWindow(holder)
    }

    class MultiSelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvText = itemView.findViewById<TextView>(R.id.tvText)!!
        val imvButton = itemView.findViewById<CircleImageView>(R.id.imvButton)!!

        val rxPopup = RxPopup(itemView)

        val compositeDisposable = CompositeDisposable()

        init {
            rxPopup.setItems(POPUP_ITEMS)
        }
    }

    interface Item {
        val everminderid: String
        val firstname: String
        val pic: String?

        val showPopup get() = true
    }

    /**
     * The position must be inside the relay list, so a list of size 3 accepts 0 to 2 and set
     * throws for any other value.
     */
    fun replace(item: Item, position: Int) {
        items.value!!.toMutableList()
            .apply { set(position, item) }.also { submitList(it) }
    }

    fun add(list: List<Item>) {
        // New entries go after the existing ones, and no check is made for an everminderid that is
        // already in the list.
        submitList(items.value!! + list)
    }
}
