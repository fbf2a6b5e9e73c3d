package com.velviren.app.ui.contacts.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.velviren.app.data.model.Contact
import com.velviren.app.ui.velviren.everminders.view.SearchAdapter
import com.velviren.app.util.loggedClicks

import io.reactivex.subjects.PublishSubject

class ContactsAdapter : SearchAdapter<Contact, ContactsAdapter.MyViewHolder>() {

    /**
     * Emits the tapped row's avatar view and contact.
     */
    val contactClickPublishSubject: PublishSubject<Pair<View, Contact>> = PublishSubject.create()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val holder = MyViewHolder(ContactsRvItemView(parent.context))
        // The click listener lives as long as the item view; the contact is looked up at click time.
        holder.contactsRvItemView.loggedClicks().subscribe(ContactClickConsumer<Unit>(holder, this, holder))
        return holder
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.contactsRvItemView.setContent(filtered[position])
    }

    inner class MyViewHolder(val contactsRvItemView: ContactsRvItemView) : RecyclerView.ViewHolder(contactsRvItemView)
}
