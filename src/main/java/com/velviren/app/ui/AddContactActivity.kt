/*
 * Shows a contact passed in the launching intent as read-only info and sends it as an add request
 * when done is tapped. Cancel only closes the screen. Each done tap builds a request from the
 * contact and its response and calls the repository, with the progress view shown while the call
 * runs. Success closes the screen. Errors are logged and mapped to toasts, and retry resubscribes
 * to the click stream. Launch through newIntent so the contact extra is present.
 */
package com.velviren.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.velviren.app.App
import com.velviren.app.R
import com.velviren.app.base.BaseActivity
import com.velviren.app.data.velviren.VelviRenRepositoryVelviRenImpl
import com.velviren.app.data.model.Contact
import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.velviren.AddVelviRen
import com.velviren.app.util.loadAvatar
import com.velviren.app.util.loggedClicks
import com.velviren.app.util.log
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.activity_add_contact.*

class AddContactActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_contact)

        toolbar.title = "Add VelviRen"

        // A missing extra, or a contact whose response is null, throws here and the screen crashes
        // on start.
        val contact = intent.getParcelableExtra<Contact>(CONTACT_KEY)!!
        val response = contact.response!!

        velvirenInfoHeader.visibility = View.GONE
        velvirenInfoFirstName.text = contact.firstName
        velvirenInfoLastName.text = contact.lastName
        velvirenInfoPhone.text = response.formatted
        // The thumbnail is preferred, and picUri is used only when the thumbnail is null.
        velvirenInfoPhoto.loadAvatar(contact.thumbnail ?: contact.picUri)
        velvirenInfoInvitationLayout.visibility = View.GONE

        btnCancel.loggedClicks()
                .subscribe { finish() }
                .addTo(createDisposable)

        btnDone.setText("add")
        btnDone.loggedClicks()
                .flatMapSingle {
                    // A null last name is sent as the literal "Lastname", while a null year, month
                    // or day is passed through as it stands.
                    val request = AddVelviRen.Request(
                            contact.contactId,
                            contact.firstName,
                            contact.lastName ?: "Lastname",
                            response.ccode,
                            response.phone,
                            contact.year,
                            contact.month,
                            contact.day
                    )
                    // Progress is hidden on both success and error, so the spinner never stays up
                    // after a failed call.
                    VelviRenRepositoryVelviRenImpl.addVelviRen(request)
                            .doOnSubscribe { showProgress(true) }
                            .doOnError { showProgress(false) }
                            .doOnSuccess { showProgress(false) }
                }
                // An error is handled here and the clicks are subscribed again, so a later tap on
                // done still sends.
                .doOnError {
                    log(it)
                    val showToast = { message: String ->
                        Toast.makeText(this@AddContactActivity, message, Toast.LENGTH_LONG).show()
                    }
                    // The checks run in order: the exception type first, then message substrings,
                    // with a null message matching none of them.
                    if (it is VelviRenApi.ExistingNameException) {
                        showToast("You already have an VelviRen with this name.")
                    } else if (it.message?.contains("existing phonenumber") == true) {
                        showToast(getString(R.string.phone_number_connected))
                    } else if (it.message?.contains("phonenumber-invalid") == true) {
                        showToast("Invalid phone number")
                    } else if (it.message?.contains("No address associated with hostname") != true) {
                        // Host lookup failures are ignored silently and the screen stays open
                        showToast(it.message ?: it.toString())
                        // Only this generic branch closes the screen, so the name and phone errors
                        // leave it open for another try.
                        finish()
                    }
                }
                .retry()
                .subscribeBy(
                        onNext = {
                            finish()
                        }
                )
                .addTo(createDisposable)
    }

    fun showProgress(show: Boolean) {
        addContactProgress.visibility = if (show) View.VISIBLE else View.GONE
    }

    companion object {
        private const val CONTACT_KEY = "contact"

        /**
         * The context comes from App.instance rather than a calling activity, so any caller
         * holding a Contact can build this intent.
         */
        fun newIntent(contact: Contact) =
                Intent(App.instance, AddContactActivity::class.java).apply {
                    putExtra(CONTACT_KEY, contact)
                }
    }
}
