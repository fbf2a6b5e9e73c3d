package com.velviren.app.ui.contacts

import android.app.Activity
import com.velviren.app.base.BasePresenter
import com.velviren.app.data.VelviRenRepositoryContact
import com.velviren.app.data.model.Contact
import com.velviren.app.network.reqres.contacts.AnalyzePhoneNumber
import com.velviren.app.network.reqres.contacts.SendContacts
import com.velviren.app.ui.AddContactActivity
import com.velviren.app.ui.contacts.view.ContactsView
import com.velviren.app.ui.sources.ContactSource
import com.velviren.app.ui.velviren.createeverminder.CreateVelviRenActivity
import com.velviren.app.util.log
import com.velviren.app.util.readableMessage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.SerialDisposable
import io.reactivex.rxkotlin.addTo

class ContactsPresenter(private val view: ContactsView, private val activity: Activity) : BasePresenter(), ContactsMVPContract.Presenter {

    private val loadDisposable = SerialDisposable().also { compositeDisposable.add(it) }

    init {
        view.onRefresh().subscribe { ContactSource.reload() }.addTo(compositeDisposable)

        // A tap shows the contact's numbers; the picked one is analysed and the contact opened with
        // the result. A failed analysis only shows a message, so later taps still work.
        view.contactClick()
                .switchMap { (anchor, contact) ->
                    view.showSelectPhoneNumberPopup(anchor, contact.phoneNumbers).take(1).map { contact to it }
                }
                .flatMapMaybe { (contact, phone) ->
                    VelviRenRepositoryContact.analyzePhoneNumber(phone)
                            .progress(view)
                            .doOnSuccess { open(contact, phone, it) }
                            .doOnError { onAnalyzeError(it) }
                            .toMaybe()
                            .onErrorComplete()
                }
                .subscribe()
                .addTo(compositeDisposable)
    }

    /**
     * Each call replaces the previous subscription, since the fragment calls this on every start.
     */
    fun loadContacts() {
        loadDisposable.set(ContactSource.newObservable
                .observeOn(AndroidSchedulers.mainThread())
                .refresh(view)
                .subscribe { view.showContacts(it) })
    }

    /**
     * A user of the app is added at once; anyone else goes to the create screen, pre-filled. The
     * analysed number, and the birthday when the server knows one, replace the address book's.
     */
    private fun open(contact: Contact, phone: String, analysis: AnalyzePhoneNumber.Response) {
        val analysed = if (analysis.month == null) contact
        else contact.copy(year = analysis.year, month = analysis.month, day = analysis.day)
        if (analysis.isUser) {
            val response = (contact.response ?: SendContacts.Response.ContactResponse())
                    .copy(ccode = analysis.ccode, phone = analysis.phonenumber, formatted = phone)
            activity.startActivity(AddContactActivity.newIntent(analysed.copy(response = response)))
        } else {
            CreateVelviRenActivity.start(activity, analysed.toAddVelviRenData().apply {
                countryCode = analysis.ccode
                phoneNumber = analysis.phonenumber
            })
        }
    }

    private fun onAnalyzeError(throwable: Throwable) {
        throwable.log()
        if (throwable.message?.contains("No address associated with hostname") == true) view.showNoInternetError()
        else view.showErrorAnalyzePhoneNumber(throwable.readableMessage ?: throwable.toString())
    }
}
