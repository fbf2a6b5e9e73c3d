package com.velviren.app.ui.sources

import com.velviren.app.App
import com.velviren.app.MyCrashlytics
import com.velviren.app.MyPreferences
import com.velviren.app.data.model.Contact
import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.contacts.SendContacts
import com.velviren.app.network.reqres.contacts.SendContactsBody
import com.velviren.app.realm.contact.ContactRealmHelper
import com.velviren.app.rxcontacts.RxContact
import com.velviren.app.rxcontacts.RxContacts
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Device contacts are uploaded and joined with the server's per-contact response.
 */
object ContactSource : AbstractListSource<Contact>(ContactRealmHelper.getContactRealmRx()) {

    private fun getContactsList(): Single<List<RxContact>> {
        return RxContacts.fetch(App.instance).subscribeOn(Schedulers.io())
    }

    override fun loadApi(): Single<List<Contact>> {
        return getContactsList().flatMap { sendContacts(it) }
    }

    fun sendContacts(contacts: List<RxContact>): Single<List<Contact>> {
        //compare hashCode of contacts with the stored one, don't send them again if it's the same
        val hashCode = ArrayList(contacts).hashCode()

        // The list hash depends on element order, so the same contacts in another order usually
        // count as changed.
        val sendContacts = if (hashCode != MyPreferences.contactsHashCode) {
            val req = SendContacts.Request(SendContactsBody().apply {
                addContacts(contacts)
            })
            VelviRenApi.sendContacts(req)
        } else {
            VelviRenApi.sendContactsLast()
        }

        // The hash is stored only after a successful response, so a failed send is retried in full
        // next time.
        return sendContacts
                .subscribeOn(Schedulers.io())
                .map { it.contacts.associateBy { it.contactid } }
                .map { mapContactsToContactsFromResponse(contacts, it) }
                .doOnSuccess { MyPreferences.contactsHashCode = hashCode }
    }

    /**
     * Keeps device order; a missing response gives null, and a contact that throws is logged and
     * dropped so the rest still load.
     */
    private fun mapContactsToContactsFromResponse(contacts: List<RxContact>,
                                                  contactsHashMap: Map<String, SendContacts.Response.ContactResponse>): List<Contact> {
        return contacts.mapNotNull {
            try {
                Contact(it, contactsHashMap[it.getContactId()])
            } catch (e: Exception) {
                MyCrashlytics.logException(ContactException("contact : $it", e))
                null
            }
        }
    }

    override fun save(items: List<Contact>): Completable = ContactRealmHelper.saveContactRealmRx(items)

    /**
     * Does nothing until the cache holds a value; contacts absent from the responses keep a copy
     * of their current one.
     */
    fun update(contacts: List<SendContacts.Response.ContactResponse>) {
        val oldData = cache.value ?: return
        val map = contacts.associateBy { it.contactid }

        val newData = oldData.map {
            val response = map[it.contactId] ?: it.response?.copy()
            it.copy(response = response)
        }

        cache.accept(newData)
    }

    private class ContactException(message: String, throwable: Throwable) : Exception(message, throwable)
}
