/*
 * Forwards a click signal to the adapter's contact-click subject, pairing an avatar view with a
 * contact so subscribers of that subject learn which contact was selected.
 */
package com.velviren.app.ui.contacts.view

import android.view.View

import com.velviren.app.R

import io.reactivex.functions.Consumer

import kotlin.Pair
import kotlin.Unit

// Emits the clicked item's avatar view together with the contact at the holder's position
internal class ContactClickConsumer<in T>(private val clickedHolder: ContactsAdapter.MyViewHolder,
                                          private val adapter: ContactsAdapter,
                                          private val itemHolder: ContactsAdapter.MyViewHolder) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        // The contact is read from the adapter's filtered list at the clicked holder's position,
        // but the avatar view comes from the other holder, so the two holders can differ.
        adapter.contactClickPublishSubject.onNext(
                Pair(
                        itemHolder.contactsRvItemView.findViewById<View>(R.id.contactImage),
                        adapter.filtered[clickedHolder.adapterPosition])
        )
    }
}
