/*
 * Reads and replaces the stored contacts through Rx types that do the Realm work on the IO
 * scheduler. The save path converts Contacts to ContactRealm, collects them into one list, then
 * clears the table and writes each entry.
 */
package com.velviren.app.realm.contact

import com.velviren.app.data.model.Contact
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

object ContactRealmHelper {

    fun getContactRealmRx(): Single<List<Contact>> {
        return Single
            .fromCallable {
                // The mapping runs inside use, so the Realm instance is still open while the
                // stored results are read and closed after the list is built.
                Realm.getDefaultInstance().use { realm ->
                    realm.where(ContactRealm::class.java).findAll()
                        .map {
                            Contact(it)
                        }
                }
            }
            .subscribeOn(Schedulers.io())
    }

    // Replaces all stored contacts with the given ones.
    private fun saveContactRealm(contacts: List<ContactRealm>) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { db: Realm ->
                db.delete(ContactRealm::class.java)
            }
            // Each insert is its own transaction, separate from the delete, so a failure partway
            // leaves only the contacts written before it.
            for (contact in contacts) {
                realm.executeTransaction { db: Realm ->
                    db.copyToRealmOrUpdate(contact)
                }
            }
        }
    }

    fun saveContactRealmRx(contacts: List<Contact>): Completable {
        // An empty list completes without opening Realm, so the stored contacts are kept, not
        // cleared.
        return if (contacts.isEmpty())
            Completable.complete()
        else
            Observable.fromIterable(contacts)
                .map {
                    ContactRealm(it)
                }
                .toList()
                .flatMapCompletable {
                    // The conversion to ContactRealm runs on the subscribing thread; only the
                    // Realm writes move to the IO scheduler.
                    Completable.fromAction {
                        saveContactRealm(it)
                    }.subscribeOn(Schedulers.io())
                }
    }

}
