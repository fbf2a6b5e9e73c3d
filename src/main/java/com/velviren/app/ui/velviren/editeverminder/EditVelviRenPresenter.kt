/*
 * Drives an edit form for one record. It loads the record through a single, fills the activity's
 * fields from a working copy, and keeps that copy in step with typed names, phone input and
 * country-code picks. Pressing done validates the names and, on success, sends a request built
 * from the copy; the reply either finishes the screen or first shows an invitation dialog. A
 * picked picture is previewed at once, uploaded on its own path, and reloads the record when the
 * upload succeeds. All listeners are registered inside the load callback, so they exist only after
 * a successful load, and all go into compositeDisposable.
 */
package com.velviren.app.ui.velviren.editeverminder

import android.widget.Toast
import com.velviren.app.MyCrashlytics
import com.velviren.app.R
import com.velviren.app.base.BasePresenter
import com.velviren.app.countrycode.CountryCodeManager
import com.velviren.app.data.velviren.VelviRenRepositoryVelviRenImpl
import com.velviren.app.data.velviren.model.VelviRenInfoMapper
import com.velviren.app.data.velviren.model.RepoVelviRenInfo
import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.base.BaseResponse
import com.velviren.app.network.reqres.velviren.EditVelviRen
import com.velviren.app.network.reqres.velviren.GetVelviRenInfo
import com.velviren.app.ui.sources.AbstractKeySource
import com.velviren.app.ui.sources.VelviRenInfoSource
import com.velviren.app.ui.sources.SourceUtils
import com.velviren.app.util.ValidationUtil
import com.velviren.app.util.status
import com.velviren.app.util.log
import com.velviren.app.util.showInvitationDialog
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign

class EditVelviRenPresenter(velvirenId: String,private val activity: EditVelviRenActivity): BasePresenter() {

    /**
     * Kept only for the isMember check after saving. It is lateinit, so sendToServer and
     * onEditVelviRenSuccess must not run before the load succeeds.
     */
    private lateinit var velviren: GetVelviRenInfo.Response
    private lateinit var oldEditVelviRenData: RepoVelviRenInfo
    private lateinit var editVelviRenData: RepoVelviRenInfo

    init {
        VelviRenInfoSource.get(velvirenId).single.subscribe { result: AbstractKeySource.Result<GetVelviRenInfo.Response> ->
            // A failed load only shows the notice; the form is then left unset.
            if (result is AbstractKeySource.Result.Error) return@subscribe activity.noInternetNotify()
            velviren = (result as AbstractKeySource.Result.Success).value
            oldEditVelviRenData = VelviRenInfoMapper.toRepoVelviRenInfo(velviren)
            // Edits go to the copy, so oldEditVelviRenData keeps the values as loaded.
            editVelviRenData = oldEditVelviRenData.copy()
            activity.showTitle("Edit VelviRen")

            // A null or blank stored code falls back to the default. For example, a ccode of " "
            // fails takeUnless, becomes null, and the default code is used.
            val code = editVelviRenData.ccode.takeUnless { it.isNullOrBlank() } ?: CountryCodeManager.defaultCountryCode.code
            MyCrashlytics.log("editVelviRenData.ccode: ${editVelviRenData.ccode}")
            MyCrashlytics.log("CountryCodeManager.defaultCountryCode.code: ${CountryCodeManager.defaultCountryCode.code}")
            MyCrashlytics.log("code: $code")

            activity.showCountryCode(code)
            // Writing the shown code back means the request and the invitation number use it even
            // if the user never picks a code.
            editVelviRenData.ccode = code

            editVelviRenData.phone?.let {
                activity.showPhone(it)
            }
            activity.showFirstName(editVelviRenData.firstName)
            activity.showLastName(editVelviRenData.lastName)

            compositeDisposable += activity.back().subscribe { activity.finish() }
            compositeDisposable += activity.done().subscribe {
                // A result that is neither Success nor Error does nothing. On Success, the
                // validated names replace the typed ones before the request is built.
                val validationResult = editVelviRenData.validationResult
                if (validationResult is ValidationUtil.PersonResult.Success) {
                    editVelviRenData.firstName = validationResult.first
                    editVelviRenData.lastName = validationResult.last
                    sendToServer()
                } else if (validationResult is ValidationUtil.PersonResult.Error) {
                    activity.showNameIsNotValid(validationResult.message)
                }
            }
            // Each emission overwrites the copy's field directly. Nothing is checked until done is
            // pressed.
            compositeDisposable += activity.typeFirstName().subscribe { editVelviRenData.firstName = it }
            compositeDisposable += activity.typeLastName().subscribe { editVelviRenData.lastName = it }
            compositeDisposable += activity.ccodeSelect().subscribe { editVelviRenData.ccode = it.code }
            compositeDisposable += activity.typePhone().subscribe { editVelviRenData.phone = it }

            editVelviRenData.picUrl?.let {
                activity.setProfilePic(it)
            }
            activity.imageResult
                .doOnNext {
                    activity.setProfilePic(it.uri.toString())
                }
                .flatMapMaybe { image ->
                    image.file
                        .flatMap {
                            VelviRenApi.sendProfilePic(it, editVelviRenData.velvirenId)
                        }
                        .toMaybe()
                        // A failed pick or upload is handled here and ends only that image, so a
                        // later pick is still uploaded.
                        .doOnError {
                            log(it)
                            // Upload failed: restore the previous picture
                            activity.setProfilePic(editVelviRenData.picUrl)
                            if (it.message?.contains("No address associated with hostname") == true) {
                                activity.noInternetNoChangeNotify()
                            }
                        }
                        .onErrorComplete()
                }
                .progress(activity)
                .subscribe({
                    // Only runs for a successful upload, because a failed one has been turned into
                    // an empty completion.
                    SourceUtils.reloadVelviRen(editVelviRenData.velvirenId)
                }, {
                    // Upload errors never reach here. Only errors from imageResult or the progress
                    // step itself do.
                    log(it)
                }).addTo(compositeDisposable)
        }.addTo(compositeDisposable)
    }

    /**
     * Day, year and month are never edited on this screen, so they are sent back exactly as
     * loaded.
     */
    fun sendToServer() {
        val request = EditVelviRen.Request.builder()
                .velvirenId(editVelviRenData.velvirenId)
                .countryCode(editVelviRenData.ccode)
                .phoneNumber(editVelviRenData.phone)
                .firstName(editVelviRenData.firstName)
                .lastName(editVelviRenData.lastName)
                .day(editVelviRenData.day)
                .year(editVelviRenData.year)
                .month(editVelviRenData.month)
                .build()

        VelviRenRepositoryVelviRenImpl.editVelviRen(request)
                .lifecycle()
                .progress(activity)
                .doOnError {
                    // The status is matched by substring in this order. A status containing both
                    // "phonenumber-invalid" and "existing phonenumber" shows only the
                    // invalid-phone message.
                    val status = it.status!!

                    if (status.contains("phonenumber-invalid")) {
                        activity.showPhoneIsNotValid()
                    } else if (status.contains("existing phonenumber")) {
                        activity.showErrorMessage(R.string.phone_number_connected)
                    } else if (status.contains("No address associated with hostname") ||
                            status.contains("Unable to resolve api.example")) {
                        activity.noInternetNotify()
                    } else {
                        Toast.makeText(activity.activity, "An unknown error ocurred.", Toast.LENGTH_SHORT).show()
                    }
                }
                .doOnSuccess { onEditVelviRenSuccess(it.smsMessage, it, true) }
                .subscribeDefault()
    }

    /**
     * An invitation is offered only when the server returned an SMS message and the record, as
     * first loaded, is not a member. Otherwise the screen finishes at once with true as its second
     * flag.
     */
    private fun onEditVelviRenSuccess(smsMessage: String?, response: BaseResponse, allowInviteLater: Boolean) {
        if (smsMessage != null && !velviren.isMember()) {
            // An empty or null phone gives null. Otherwise the code and number are joined as text,
            // so "44" and "7700" give "447700".
            val phoneNumber = editVelviRenData.phone.takeUnless { it.isNullOrEmpty() }?.let {
                editVelviRenData.ccode + it
            }
            showInvitationDialog(activity.activity,
                    picUrl = editVelviRenData.picUrl,
                    firstName = editVelviRenData.firstName,
                    message = smsMessage,
                    phoneNumber = phoneNumber,
                    inviteLaterCallback = if (allowInviteLater) { { activity.finishVelviRenEdited(response.isOk(), false) } } else null
            )
        } else {
            activity.finishVelviRenEdited(response.isOk(), true)
        }
    }

    /**
     * Sends the base class's no-internet signal to the same notice the load and save paths use.
     */
    override fun noInternetError() {
        activity.noInternetNotify()
    }
}
