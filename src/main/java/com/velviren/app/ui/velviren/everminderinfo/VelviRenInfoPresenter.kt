/*
 * Runs a screen that shows one record by its id. The record is reloaded on pull-to-refresh or when
 * the screen resumes, and the record is combined with cached group data. Every new result rebinds
 * the view's click streams. Those bindings go into infoCompositeDisposable, which is cleared on
 * each emission, while long-lived streams use compositeDisposable. A picked profile image is shown
 * at once and then uploaded, and the shared changingPhoto flag blocks reloads until the upload
 * ends.
 */
package com.velviren.app.ui.velviren.everminderinfo

import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.CardView
import android.util.Log
import com.velviren.app.R
import com.velviren.app.base.BasePresenter
import com.velviren.app.data.velviren.VelviRenRepositoryVelviRenImpl
import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.velviren.GetVelviRenInfo
import com.velviren.app.ui.event.createevent.CreateEventActivity
import com.velviren.app.ui.velviren.everminderinfo.view.VelviRenInfoView
import com.velviren.app.ui.sources.AbstractKeySource
import com.velviren.app.ui.sources.VelviRenInfoSource
import com.velviren.app.ui.sources.GroupSource
import com.velviren.app.util.loggedClicks
import com.velviren.app.util.log
import com.velviren.app.util.showInvitationDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.merge

class VelviRenInfoPresenter(
  private val velvirenId: String,
  private val view: VelviRenInfoView,
  private val activity: VelviRenInfoActivity
) : BasePresenter() {

  /**
   * Set only from a Success result. Reading it before the first success throws, and the invite,
   * create-event and upload-error handlers all read it.
   */
  private lateinit var velvirenInfo: GetVelviRenInfo.Response

  private val infoCompositeDisposable = CompositeDisposable()

  init {

    // A local var captured by the lambdas below, so the reload filter sees the value the upload
    // stream sets.
    var changingPhoto = false

    val reloadTriggers = mutableListOf<Observable<out Any>>().apply {
      add(view.onRefresh())
      // skip(1) ignores the first resume, so only coming back to the screen triggers a reload.
      add(activity.resumes.skip(1))
    }

    reloadTriggers.merge()
      .filter { !changingPhoto }
      .subscribe { VelviRenInfoSource[velvirenId].reload() }
      .addTo(compositeDisposable)

    Observables
      .combineLatest(VelviRenInfoSource[velvirenId].observable, GroupSource.cachedObservable)
      .observeOn(AndroidSchedulers.mainThread())
      .lifecycle()
      .refresh(view)
      .doOnNext { pair ->
        infoCompositeDisposable.clear()
        // The clear just above drops the previous result's handlers, so repeated results never
        // leave more than one set of click subscriptions. An error result shows the notice and
        // closes the screen.
        if (pair.first is AbstractKeySource.Result.Error)
          (view.noInternetNotify()
            .also { activity.finish() })
        else {
          // Any result that is not an Error is taken as a Success here.
          velvirenInfo = (pair.first as AbstractKeySource.Result.Success<GetVelviRenInfo.Response>).value

          velvirenInfo.let {
            // View
            view.apply {

              showInfo(it, infoCompositeDisposable, pair.second)

              edit
                .subscribe { activity.startEditVelviRen() }
                .addTo(infoCompositeDisposable)

              // Invitation
              findViewById<CardView>(R.id.velvirenInfoInvitationLayout)
                .loggedClicks()
                .flatMapSingle {
                  // Each tap requests invite data for this id, and its sms text goes into the
                  // dialog.
                  VelviRenRepositoryVelviRenImpl.getInviteData(velvirenId)
                }
                .subscribe({
                  // The country code is prepended to the phone number, with an empty prefix when
                  // it is null. For example, "+44" and "7000" give "+447000", and a null phone
                  // number passes null.
                  showInvitationDialog(activity,
                    velvirenInfo.pic,
                    velvirenInfo.firstname,
                    it.sms,
                    velvirenInfo.phonenumber?.let { "${velvirenInfo.ccode.orEmpty()}$it" }
                  )
                }, {
                  log(it)
                  view.noInternetNotify()
                })
                .addTo(infoCompositeDisposable)

              setProfilePic(it.pic)
              // Each new result scrolls the screen back to the top.
              findViewById<NestedScrollView>(R.id.velvirenInfoScroll)
                .scrollTo(0, 0)

              createEvent
                .subscribe {
                  activity.startActivity(CreateEventActivity.newIntent(activity, velvirenInfo))
                }
                .addTo(infoCompositeDisposable)
            }

            // The profile picture tap handler is bound only when belongsToMe is true.
            if (it.belongsToMe) {
              // Only owner could change image
              view
                .userActionClickOnProfilePic
                .subscribe {
                  activity.showProfilePicDialog(it)
                }
                .addTo(infoCompositeDisposable)
            }
          }
        }
      }
      .subscribeDefault()

    activity
      .imageResult
      .doOnNext {
        // The flag is set before the preview is shown, so a refresh during the upload cannot
        // replace the preview with the old picture.
        changingPhoto = true
        view.setProfilePic(it.uri.toString())
      }
      .flatMapMaybe {
        Log.e("asdf", "uploading image")
        it.file
          .flatMap { VelviRenApi.sendProfilePic(it, velvirenId) }
          .progress(view)
          .toMaybe()
          // A failed upload is handled here and ends only that image, so a later pick is still
          // uploaded.
          .doOnError {
            changingPhoto = false
            Log.e("asdf", "uploading image error")
            log(it)
            // On failure, revert to the last loaded picture. This needs velvirenInfo to be already
            // set.
            view.setProfilePic(velvirenInfo.pic)
            view.noInternetNoChangeNotify()
          }
          .onErrorComplete()
      }
      .subscribe({
        // Clearing the flag lets reloads through again, but success itself starts no reload.
        changingPhoto = false
        Log.e("asdf", "uploading image success")
      }, {
        log(it)
      })
      .addTo(compositeDisposable)
  }

  override fun noInternetError() {
    view.noInternetNotify()
  }

  override fun onDestroy() {
    // These subscriptions are kept apart from compositeDisposable, so they are disposed here.
    infoCompositeDisposable.dispose()
    super.onDestroy()
  }
}
