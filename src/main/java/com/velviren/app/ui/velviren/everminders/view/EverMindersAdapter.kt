/*
 * Adapts the EverMinders entries to rows. SearchAdapter keeps the filtered, sorted list, and every
 * row is an EverMindersListItem that is tied to the fragment. Binding passes the entry at a
 * position to that row's setData.
 */
package com.velviren.app.ui.velviren.everminders.view

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.velviren.app.network.reqres.velviren.GetEverMinders
import com.velviren.app.ui.velviren.everminders.EverMindersFragment

class EverMindersAdapter(private val evermindersFragment: EverMindersFragment) : SearchAdapter<GetEverMinders.Response.VelviRen, EverMindersAdapter.MyViewHolder>() {

    inner class MyViewHolder(var everMindersListItem: EverMindersListItem) : RecyclerView.ViewHolder(everMindersListItem)

    companion object {
        /**
         * Joins the first and last name with one space, so firstname "Ann" and lastname "Lee" give
         * "Ann Lee". EverMindersListItem reads it through this companion.
         */
        val GetEverMinders.Response.VelviRen.fullName: String
            get() = "$firstname $lastname"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(EverMindersListItem(evermindersFragment))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Reads from filtered, not items, so positions match getItemCount, which SearchAdapter
        // takes from the filtered list.
        val minder = filtered[position]
        holder.everMindersListItem.setData(minder)
    }

}
