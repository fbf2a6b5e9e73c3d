/*
 * Holds the views of one notification row, looked up once when the holder is built, plus a
 * composite that collects the row's Rx subscriptions.
 */
package com.velviren.app.ui.notification.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.velviren.app.R
import com.velviren.app.ui.MyAutoSizeTextView
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.disposables.CompositeDisposable

class NotificationListItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    val imvAvatar: CircleImageView = itemView.findViewById(R.id.imvPerson)
    val eventItemSubtitle: MyAutoSizeTextView = itemView.findViewById(R.id.eventItemTitle)
    val eventItemDate: TextView = itemView.findViewById(R.id.eventItemDate)
    val eventItemMonth: TextView = itemView.findViewById(R.id.eventItemMonth)
    val eventItemDay: TextView = itemView.findViewById(R.id.eventItemDay)
    val deleteItem: ImageView = itemView.findViewById(R.id.deleteItem)
    val mainSwipeLayout: SwipeRevealLayout = itemView.findViewById(R.id.mainSwipeLayout)
    val dataLayout: RelativeLayout = itemView.findViewById(R.id.eventItemRoot)
    val imvEventImage: ImageView = itemView.findViewById(R.id.imvEventImage)
    /**
     * Shared by the bind-time lookups and the attach-time click handlers. The adapter clears it on
     * detach and adds it to the activity's container when the holder is created.
     */
    val compositeDisposable = CompositeDisposable()
}
