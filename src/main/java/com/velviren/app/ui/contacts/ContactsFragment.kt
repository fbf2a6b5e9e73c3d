/*
 * Shows contacts through a ContactsView driven by a ContactsPresenter, both built in onCreateView.
 * After the view exists, it asks for READ_CONTACTS. On every start, it rechecks the grant. If
 * granted, the presenter loads contacts. If not, it calls VelviRenApi.sendContacts and shows the
 * no-permission state. onStart also links the host toolbar's animation to focus changes in the
 * contacts list's search field, so the host must be ContactsActivity.
 */
package com.velviren.app.ui.contacts

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.velviren.app.R
import com.velviren.app.base.BaseFragment
import com.velviren.app.network.VelviRenApi
import com.velviren.app.ui.common.SearchableList
import com.velviren.app.ui.common.Toolbar
import com.velviren.app.ui.contacts.view.ContactsView
import com.velviren.app.util.animateToolbar
import com.velviren.app.util.dpToPx
import com.velviren.app.util.log
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.rxkotlin.addTo

class ContactsFragment : BaseFragment() {
    private val rxPermissions by lazy { RxPermissions(requireActivity()) }

    private lateinit var contactsPresenter: ContactsPresenter
    private lateinit var contactsView: ContactsView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contactsView = ContactsView(requireContext())
        // activity!! throws if the fragment has no activity at this point.
        contactsPresenter = ContactsPresenter(contactsView, activity!!)
        return contactsView
    }

    private fun checkPermissions() {
        // Runs from both the permission result and onStart, so loading or sending can happen more
        // than once for one screen.
        if (rxPermissions.isGranted(Manifest.permission.READ_CONTACTS)) {
            contactsPresenter.loadContacts()
        } else {
            VelviRenApi.sendContacts()
                    .subscribe({}, { it.log() })
                    .addTo(viewCreatedDisposable)
            contactsView.showNoContactsPermission()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rxPermissions.request(Manifest.permission.READ_CONTACTS)
                .subscribe { checkPermissions() }
                .addTo(viewCreatedDisposable)
    }

    override fun onStart() {
        super.onStart()
        checkPermissions()
        // This cast throws if the fragment is hosted by any other activity.
        val activity = (activity as ContactsActivity)
        activity.findViewById<Toolbar>(R.id.toolbar).animateToolbar(
                activity.findViewById<SearchableList>(R.id.contactsList).searchFocusChanges,
                activity.resources.getDimension(R.dimen.toolbarHeight).toInt(),
                activity.dpToPx(24),
                activity.findViewById<RelativeLayout>(R.id.toolbarContent)).addTo(startDisposable)
    }

    override fun onDestroy() {
        // The presenter is torn down before the base class destroy runs.
        contactsPresenter.onDestroy()
        super.onDestroy()
    }
}
