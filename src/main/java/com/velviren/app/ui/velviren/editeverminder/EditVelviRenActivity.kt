package com.velviren.app.ui.velviren.editeverminder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.annotation.StringRes
import android.view.View
import android.widget.Toast
import com.velviren.app.R
import com.velviren.app.base.CameraActivity
import com.velviren.app.countrycode.CountryCode
import com.velviren.app.data.velviren.VelviRenRepositoryVelviRenImpl
import com.velviren.app.network.reqres.event.GetEvents
import com.velviren.app.network.reqres.velviren.GetVelviRenInfo
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.ui.sendwish.SendWishActivity
import com.velviren.app.ui.sources.AbstractKeySource
import com.velviren.app.ui.sources.VelviRenInfoSource
import com.velviren.app.ui.sources.SourceUtils
import com.velviren.app.util.INVITE_REQUEST
import com.velviren.app.util.log
import com.velviren.app.util.loggedClicks
import com.velviren.app.util.namify
import com.velviren.app.util.progress
import com.velviren.app.util.showConfirmationDialog
import com.jakewharton.rxbinding2.widget.textChanges
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.merge
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.edit_ever_minder_activity.*

class EditVelviRenActivity : CameraActivity(), EditVelviRenMvpContract.View {
    override fun getActivity(): EditVelviRenActivity = this

    private lateinit var presenter: EditVelviRenPresenter
    private lateinit var velvirenId: String
    private var event: GetEvents.Event? = null

    companion object {
        private const val KEY_VELVIREN = "em"
        private const val KEY_EVENT = "event"

        /**
         * The event is optional; when given, a successful edit goes on to SendWishActivity with
         * that event.
         */
        fun start(context: Context, velvirenId: String, event: GetEvents.Event? = null) {
            val intent = Intent(context, EditVelviRenActivity::class.java)
            intent.putExtra(KEY_VELVIREN, velvirenId)
            intent.putExtra(KEY_EVENT, event)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.edit_ever_minder_activity)
        // Throws if the activity is started without the id extra; start() always supplies it.
        velvirenId = intent.getStringExtra(KEY_VELVIREN)!!
        // Null when no event was passed, so a successful edit then just closes this screen.
        event = intent.getSerializableExtra(KEY_EVENT) as? GetEvents.Event
        presenter = EditVelviRenPresenter(velvirenId, this)


        // The delete button, field enabling and camera button are set up only after the VelviRen
        // info arrives, and on the main thread because they touch views.
        VelviRenInfoSource.get(velvirenId).single
            .progress(this)
            // A failed lookup sets up nothing here; the presenter shows the notice for it.
            .filter { it is AbstractKeySource.Result.Success }
            .map { (it as AbstractKeySource.Result.Success<GetVelviRenInfo.Response>).value }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { response ->
                // delete velviren after confirmation
                editVelviRenDelete.loggedClicks()
                    .flatMapMaybe {
                        // If the dialog is dismissed without confirming, no delete request is made
                        // for that click.
                        val msg = "Are you sure you want to delete this VelviRen?"
                        this@EditVelviRenActivity.showConfirmationDialog(msg)
                    }
                    .flatMapMaybe {
                        // Deletes by the id in the loaded response, which is then also the id
                        // removed from the cache. A failed delete is reported here and ends only
                        // this click, so a later tap on delete tries again.
                        VelviRenRepositoryVelviRenImpl.deleteVelviRen(response.velvirenId)
                            .toMaybe()
                            .doOnError {
                                log(it)
                                showMsgErrorDeleteUser(errorMsg = it.message ?: "")
                            }
                            .onErrorComplete()
                    }
                    .subscribeBy(
                        onNext = {
                            // if ok then delete from cache
                            SourceUtils.removeVelviRen(response.velvirenId)

                            // go to main activity
                            startActivity(MainActivity.newClearIntent())
                        },
                        onError = {
                            log(it)
                            showMsgErrorDeleteUser(errorMsg = it.message ?: "")
                        }
                    )
                    .addTo(createDisposable)


                // For an VelviRen that doesn't belong to the user, the camera is hidden and the
                // names are read-only, while country code and phone stay editable.
                if(!response.belongsToMe) {
                    editVelviRenCamera.visibility = View.GONE
                    edtFirstName.isEnabled = false
                    edtLastName.isEnabled = false
                    edtCcode.isEnabled = true
                    edtPhone.isEnabled = true
                    if (response.ccode.isNullOrEmpty())
                        edtCcode.isEnabled = true
                    if (response.phonenumber.isNullOrEmpty()) {
                        edtPhone.isEnabled = true
                    }
                } else {
                    editVelviRenCamera.visibility = View.VISIBLE

                    edtFirstName.isEnabled = true
                    edtLastName.isEnabled = true
                    edtCcode.isEnabled = true
                    edtPhone.isEnabled = true
                    // Both name fields get namify with numbers not allowed.
                    edtFirstName.namify(allowNumbers = false)
                    edtLastName.namify(allowNumbers = false)

                    // The profile picture dialog can only be opened for the user's own VelviRen,
                    // since this click is wired only in this branch.
                    editVelviRenCamera.loggedClicks()
                        .subscribe {
                            showProfilePicDialog(editVelviRenCamera)
                        }
                        .addTo(createDisposable)
                }
            }
            .addTo(createDisposable)
    }

    // returns true when the error is a known one
    fun showMsgErrorDeleteUser(errorMsg: String): Boolean {
        var blockBtnDelete = false;
        // Matched as a case-sensitive substring of the exception message, so any change in that
        // wording makes it fall through to the generic toast.
        if (errorMsg.contains("Unable to resolve host \"api.example\": No address associated with hostname", false)) {
            blockBtnDelete = true
            Toast.makeText(this, R.string.no_internet_no_changes_msg, Toast.LENGTH_SHORT).show()
        } else if(errorMsg.contains("cannot delete your own user", false)) {
            blockBtnDelete = true
            Toast.makeText(this, "You can't delete yourself!", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "ErrorDeleteUser: $errorMsg", Toast.LENGTH_SHORT).show()
        }
        return blockBtnDelete
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for INVITE_REQUEST counts as a finished edit with invited set to true, whatever
        // the resultCode.
        if (requestCode == INVITE_REQUEST) {
            finishVelviRenEdited(true, true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released after the base class has finished its own teardown.
        presenter.onDestroy()
    }

    override fun showTitle(title: String) {
        toolbar.title = title
    }

    override fun showFirstName(firstName: String) {
        edtFirstName.setText(firstName)
    }

    override fun showLastName(lastName: String) {
        edtLastName.setText(lastName)
    }

    override fun showPhone(phone: String) {
        edtPhone.setText(phone)
    }

    override fun showCountryCode(ccode: String) {
        edtCcode.setCcode(ccode)
    }

    override fun done(): Observable<Unit> {
        return btnDone.loggedClicks()
    }

    override fun back(): Observable<Unit> {
        // Toolbar back and the cancel button both emit on this one stream.
        return listOf(
            toolbar.backClickObs,
            btnCancel.loggedClicks()
        ).merge()
    }

    override fun typeFirstName(): Observable<String> {
        return edtFirstName.textChanges().map { it.toString() }
    }

    override fun typeLastName(): Observable<String> {
        return edtLastName.textChanges().map { it.toString() }
    }

    override fun typePhone(): Observable<String> {
        return edtPhone.textChanges().map { it.toString() }
    }

    // The relay replays the latest selection to each new subscriber.
    override fun ccodeSelect(): BehaviorRelay<CountryCode> {
        return edtCcode.ccodeObs()
    }

    fun showNameIsNotValid(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun showPhoneIsNotValid() {
        Toast.makeText(this, "Invalid phone number", Toast.LENGTH_SHORT).show()
    }

    override fun noInternetNotify() {
        Toast.makeText(this, R.string.no_internet_no_changes_msg, Toast.LENGTH_SHORT).show()
    }

    fun showErrorMessage(@StringRes errorMsgId: Int) {
        Toast.makeText(this, errorMsgId, Toast.LENGTH_SHORT).show()
    }

    override fun showProgress(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun finishVelviRenEdited(isOk: Boolean, invited: Boolean) {
        if (isOk) {
            // The cached VelviRen is reloaded before this screen closes, so the screen shown
            // next reads the updated data.
            SourceUtils.reloadVelviRen(velvirenId)
            finish()
            event?.let {
                startActivity(SendWishActivity.newIntent(this, it, invited))
            }
        } else {
            // A failed edit is always reported as an invalid phone number.
            showPhoneIsNotValid()
        }
    }

    fun setProfilePic(picUrl: String?) {
        editVelviRenImage.setAvatar(picUrl)
    }

    fun noInternetNoChangeNotify() {
        Toast.makeText(this, R.string.no_internet_no_changes_msg, Toast.LENGTH_SHORT).show()
    }
}
