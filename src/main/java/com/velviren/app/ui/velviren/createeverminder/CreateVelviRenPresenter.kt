/*
 * Wires the create screen's input streams into a mutable NewVelviRen draft, keeps the done
 * button's enabled look in step with name validation, and on done sends the draft to the
 * repository. The first successful add stores its id and sms in addResult, so later attempts edit
 * instead of adding again. After the add or edit, a picture is uploaded when picUri is set, and
 * then an invitation dialog is shown or the view closes. Prefilled contact data is pushed into
 * both the view and the draft at construction, and every subscription is held in
 * compositeDisposable.
 */
package com.velviren.app.ui.velviren.createeverminder

import android.net.Uri
import android.widget.TextView
import com.velviren.app.R
import com.velviren.app.base.BasePresenter
import com.velviren.app.countrycode.CountryCodeManager
import com.velviren.app.data.velviren.VelviRenRepositoryVelviRenImpl
import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.velviren.AddVelviRen
import com.velviren.app.network.reqres.velviren.EditVelviRen
import com.velviren.app.ui.velviren.neweverminder.AddVelviRenData
import com.velviren.app.util.ValidationUtil
import com.velviren.app.util.compressImage
import com.velviren.app.util.log
import com.velviren.app.util.newUuid
import com.velviren.app.util.setEnabledColor
import com.velviren.app.util.showInvitationDialog
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign

class CreateVelviRenPresenter(
        private val addVelviRenData: AddVelviRenData?,
        private val activity: CreateVelviRenActivity
) : BasePresenter(), CreateVelviRenMvpContract.Presenter {
  /**
   * Single draft shared by all subscriptions: the view streams write into it and the done handler
   * reads it.
   */
  private val velviRen = NewVelviRen()
  /**
   * First is the id and second the sms from a successful add. It stays null until then and decides
   * between add and edit in sendToServer.
   */
  private var addResult: Pair<String, String?>? = null

  init {
    // Close View
    activity.back()
        .subscribe {
          activity.finish()
        }.addTo(compositeDisposable)

    // Server Action on Done
    activity.done()
        .subscribe {
          // On Success, the first and last values carried by the result overwrite the typed names
          // before sending, so the server gets what validation produced.
          val validationResult = velviRen.validationResult
          when (validationResult) {
            is ValidationUtil.PersonResult.Success -> {
              velviRen.firstName = validationResult.first
              velviRen.lastName = validationResult.last
              sendToServer(velviRen)
            }
            is ValidationUtil.PersonResult.Error -> {
              activity.showDataIsNotValid(validationResult.message)
            }
          }
        }.addTo(compositeDisposable)

    // Validate and Enable/Disable button on change of data
    val typeFirstName = activity.typeFirstName().share()
    compositeDisposable += typeFirstName.subscribe {
      velviRen.firstName = it
    }

    val typeLastName = activity.typeLastName().share()
    compositeDisposable += typeLastName.subscribe {
      velviRen.lastName = it
    }

    // startWith(Unit) runs the check once right away, so the button's look matches the draft
    // before any typing.
    Observable.merge(listOf(typeFirstName, typeLastName))
        .map { Unit }
        .startWith(Unit)
        .subscribe {
          val btnDone = activity.findViewById<TextView>(R.id.btnDone)
          val canSend = velviRen.validationResult is ValidationUtil.PersonResult.Success
          btnDone.setEnabledColor(canSend)
        }.addTo(compositeDisposable)

    // Default is set before the picker subscription so ccode is never null even if nothing is
    // picked. A prefilled countryCode below replaces it, and the later ccode!! depends on this.
    velviRen.ccode = CountryCodeManager.defaultCountryCode.code
    // Country code picked
    activity.ccodeSelect()
        .subscribe {
          velviRen.ccode = it.getCode()
        }.addTo(compositeDisposable)

    // Phone changed
    activity.typePhone()
        .subscribe {
          velviRen.phoneNumber = it
        }.addTo(compositeDisposable)

    // Date Picked
    activity.dateSelect()
        .subscribe {
          velviRen.setDate(it)
        }.addTo(compositeDisposable)

    // Initialize
    activity.showTitle("Create New VelviRen")
    addVelviRenData?.let {
      // The view prefers the thumbnail while the draft prefers the full contact picture, and empty
      // strings are skipped in both. With an empty thumbnail and a contactPicUri set, both use
      // contactPicUri.
      val profilePic = it.thumbnail?.takeIf(String::isNotEmpty) ?: it.contactPicUri
      profilePic?.let(activity::setProfilePic)
      velviRen.picUri = it.contactPicUri?.takeIf(String::isNotEmpty) ?: it.thumbnail
      it.countryCode?.let {
        activity.showCountryCode(it)
        velviRen.ccode = it
      }

      activity.showFirstName(it.firstName)
      activity.showLastName(it.lastName)
      activity.showPhone(it.phoneNumber)
      // Only month is checked, so the !! on month and day expect day to be present whenever month
      // is.
      if (it.month != null) {
        velviRen.year = it.year
        velviRen.month = it.month
        velviRen.day = it.day
        activity.setDate(it.year, it.month!!, it.day!!)
      }
    }

    // Profile Picture Change Callback
    activity.imageResult.subscribe {
      activity.setProfilePic(it.uri.toString())
      velviRen.picUri = it.uri.toString()
    }.addTo(compositeDisposable)
  }

  private fun sendToServer(velviRen: NewVelviRen) {
    // Edit the VelviRen if it was already created, otherwise add it
    // addResult survives a failed attempt, so pressing done again after the add succeeded (for
    // example when only the image upload failed) edits that VelviRen instead of creating a
    // second one.
    val addResultSingle =
        addResult?.first?.let {
          VelviRenRepositoryVelviRenImpl.editVelviRen(
              EditVelviRen.Request
                  .builder()
                  .velvirenId(it)
                  .contactId(addVelviRenData?.contactId)
                  .firstName(velviRen.firstName)
                  .lastName(velviRen.lastName)
                  .countryCode(velviRen.ccode)
                  .phoneNumber(velviRen.phoneNumber)
                  .year(velviRen.year)
                  .month(velviRen.month)
                  .day(velviRen.day)
                  .build()
          )
        } ?: VelviRenRepositoryVelviRenImpl.addVelviRen(
            AddVelviRen.Request(
                contactId = addVelviRenData?.contactId,
                firstName = velviRen.firstName!!,
                lastName = velviRen.lastName!!,
                countryCode = velviRen.ccode,
                phoneNumber = velviRen.phoneNumber,
                year = velviRen.year,
                month = velviRen.month,
                day = velviRen.day
            )
        ).doOnSuccess {
          // Attached only to the add call, because the member call binds tighter than ?:, so an
          // edit leaves addResult unchanged.
          addResult = Pair(it.everminderid, it.sms)
        }

    addResultSingle
        .lifecycle()
        .progress(activity)
        .flatMap { response ->
          if (velviRen.picUri != null) {
            val uri = Uri.parse(velviRen.picUri)
            (if (addVelviRenData?.contactPicUri != velviRen.picUri && addVelviRenData?.thumbnail != velviRen.picUri) {
              activity.imageResult.value!!.file
            } else {
              activity.compressImage(newUuid(), uri)
            })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                  VelviRenRepositoryVelviRenImpl.sendContactImage(
                      velviRenId = addResult!!.first,
                      pic = it)
                }
                .map { response }
          } else {
            Single.just(response)
          }
        }
        .doOnSuccess {
          onAddVelviRenSuccess(addResult!!.second, velviRen)
          // Records the country code used here only after the save and any upload both succeeded.
          CountryCodeManager.addLocalCountryCode(velviRen.ccode!!)
        }
        .doOnError {
          it.log()
          // Name and phone errors show a message and leave the screen open for correction. A
          // message with no-hostname text does nothing here. Any other error shows its message, if
          // any, and finishes the activity.
          if (it is VelviRenApi.ExistingNameException) {
            activity.showErrorMessage("You already have an VelviRen with this name.")
          } else if (it.message?.contains("existing phonenumber") == true) {
            activity.showErrorMessage(R.string.phone_number_connected)
          } else if (it.message?.contains("phonenumber-invalid") == true) {
            activity.showErrorMessage("Invalid phone number")
          } else if (it.message?.contains("No address associated with hostname") != true) {
            it.message?.let { message ->
              activity.showErrorMessage(message)
            }
            activity.finish()
          }
        }
        .subscribeDefault()
  }

  override fun noInternetError() {
    activity.noInternetNotify()
  }

  private fun onAddVelviRenSuccess(sms: String?, velviRen: NewVelviRen) {
    // A non-null sms from the add means an invitation is offered. The full phone is passed only
    // when a number was typed, and the dialog's callback finishes the activity.
    if (sms != null) {
      val fullPhone = if (velviRen.phoneNumber.isNullOrEmpty()) null else velviRen.getFullPhoneNumber()
      showInvitationDialog(activity,
          velviRen.picUri,
          velviRen.firstName!!,
          sms,
          fullPhone) {
        activity.finish()
      }
    } else {
      activity.closeView()
    }
  }
}
