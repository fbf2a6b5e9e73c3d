/*
 * Implements the contacts screen: a searchable list backed by a ContactsAdapter, alternate
 * permission and settings messages, pull-to-refresh, a progress bar and toasts. The show methods
 * switch which of these views is visible and feed the adapter. User actions leave as Rx streams:
 * refresh gestures, contact clicks from the adapter's subject, and phone-number choices from a
 * popup. The settings-link subscription exists only between attach and detach, in a disposable
 * that is cleared on detach.
 */
package com.velviren.app.ui.contacts.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.velviren.app.R
import com.velviren.app.data.model.Contact
import com.velviren.app.ui.common.SearchableList
import com.velviren.app.ui.common.rx.RxPopup
import com.velviren.app.ui.contacts.ContactsMVPContract
import com.velviren.app.util.loggedClicks
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.support.v4.widget.RxSwipeRefreshLayout

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

import kotlin.Pair
import kotlin.Unit

class ContactsView(context: Context) : FrameLayout(context), ContactsMVPContract.View {

    private val contactsAdapter: ContactsAdapter = ContactsAdapter()

    private val compositeDisposable = CompositeDisposable()


    init {
        LayoutInflater.from(context).inflate(R.layout.contacts_view_layout, this, true)

        findViewById<SearchableList>(R.id.contactsList).apply {
            name.accept("Contacts")
            adapter.accept(contactsAdapter)
        }
    }

    /**
     * Hides the permission and retrieving messages, shows the list and stops any refresh spinner
     * before giving the adapter the new items.
     */
    fun showContacts(newcontacts: List<Contact>) {
        findViewById<SearchableList>(R.id.contactsList).visibility = View.VISIBLE
        findViewById<TextView>(R.id.contactsPermission).visibility = View.GONE
        findViewById<TextView>(R.id.contactsSettings).visibility = View.GONE
        findViewById<TextView>(R.id.contactsRetrieving).visibility = View.GONE
        setRefreshing(false)
        contactsAdapter.items = newcontacts
    }

    /**
     * Only the list and message views change here. The refresh and progress indicators keep their
     * current state.
     */
    fun showNoContactsPermission() {
        findViewById<SearchableList>(R.id.contactsList).visibility = View.GONE
        findViewById<TextView>(R.id.contactsPermission).visibility = View.VISIBLE
        findViewById<TextView>(R.id.contactsSettings).visibility = View.VISIBLE
        findViewById<TextView>(R.id.contactsRetrieving).visibility = View.GONE
    }

    /**
     * The popup is shown at once, and the returned stream emits the chosen number string.
     */
    fun showSelectPhoneNumberPopup(view: View, phonenumbers: Set<String>): Observable<String> =
            RxPopup(view)
                    .apply { setItems(phonenumbers) }
                    .apply { show() }
                    .itemClicks

    /**
     * Callers get the adapter's own subject, so clicks emitted through ContactClickConsumer reach
     * them directly.
     */
    fun contactClick(): PublishSubject<Pair<View, Contact>> = contactsAdapter.contactClickPublishSubject

    fun showErrorAnalyzePhoneNumber(message: String) {
        Toast.makeText(context, "Error analyzing number: $message", Toast.LENGTH_SHORT).show()
    }


    override fun setRefreshing(refreshing: Boolean) {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = refreshing;
    }

    override fun onRefresh(): Observable<Unit> {
        // Each swipe emission is mapped to Unit, because only the event matters.
        return RxSwipeRefreshLayout.refreshes(findViewById(R.id.refreshLayout)).map(AnyToUnit)

    }

    override fun showProgress(show: Boolean) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showNoInternetError() {
        Toast.makeText(context, context.getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The subscription is made on attach and cleared on detach, so a detached view holds no
        // click subscription. Reattaching subscribes again.
        findViewById<TextView>(R.id.contactsSettings)
                .loggedClicks()
                .subscribe {
                    // Opens the system app-details settings page for this package, where the app's
                    // permissions can be changed.
                    context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.packageName, null)))
                }
                .addTo(compositeDisposable)
    }

    override fun onDetachedFromWindow() {
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }

}
