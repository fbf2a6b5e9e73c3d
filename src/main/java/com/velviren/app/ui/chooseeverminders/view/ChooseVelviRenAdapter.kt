package com.velviren.app.ui.chooseeverminders.view

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.velviren.app.network.reqres.velviren.GetEverMinders.Response.VelviRen
import com.velviren.app.ui.velviren.everminders.view.SearchAdapter
import com.jakewharton.rxrelay2.PublishRelay
import kotlin.Pair

/**
 * singleSelect decides what rows emit: a tapped VelviRen on singleSelectRelay, or (VelviRen,
 * selected) pairs on multiSelectRelay.
 */
class ChooseVelviRenAdapter(private val singleSelect: Boolean) :
    SearchAdapter<VelviRen, ChooseVelviRenAdapter.ChooseVelviRenViewHolder>() {

    val singleSelectRelay: PublishRelay<VelviRen> = PublishRelay.create()
    val multiSelectRelay: PublishRelay<Pair<VelviRen, Boolean>> = PublishRelay.create()
    // The ids selected so far, so a row is bound with its entry's own state.
    private val selectedIds = mutableSetOf<String>().also { ids ->
        multiSelectRelay.subscribe { if (it.second) ids += it.first.everminderid else ids -= it.first.everminderid }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChooseVelviRenAdapter.ChooseVelviRenViewHolder {
        // Every row shares the adapter's two relays, so one subscriber receives clicks from all
        // rows.
        val view = VelviRenRvItemView(parent.context, singleSelect, singleSelectRelay, multiSelectRelay)
        return ChooseVelviRenViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChooseVelviRenAdapter.ChooseVelviRenViewHolder, position: Int) {
        // Positions index the filtered list, not the full items.
        val myMinder = filtered[position]
        holder.velvirenRvItemView.setVelviRen(myMinder, myMinder.everminderid in selectedIds)
    }

    inner class ChooseVelviRenViewHolder(val velvirenRvItemView: VelviRenRvItemView) : RecyclerView.ViewHolder(velvirenRvItemView)
}
