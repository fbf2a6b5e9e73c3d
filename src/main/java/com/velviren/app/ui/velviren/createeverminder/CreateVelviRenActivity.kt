/*
 * Shows a screen for entering a first name, last name, phone, country code and date, acting as a
 * passive view for CreateVelviRenPresenter. The presenter is built in onCreate with optional
 * AddVelviRenData read from the launch intent. After that, the activity shows the values the
 * presenter sends and hands back user input as Rx streams and relays. onDestroy passes teardown on
 * to the presenter, and the companion start methods launch the screen with or without that data.
 */
package com.velviren.app.ui.velviren.createeverminder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.annotation.StringRes
import android.view.View
import android.widget.Toast
import com.velviren.app.R
import com.velviren.app.base.CameraActivity
import com.velviren.app.countrycode.CountryCode
import com.velviren.app.ui.event.createevent.view.middleview.model.OptionalYearDate
import com.velviren.app.ui.velviren.neweverminder.AddVelviRenData
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.util.INVITE_REQUEST
import com.velviren.app.util.loggedClicks
import com.velviren.app.util.namify
import com.jakewharton.rxbinding2.widget.textChanges
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.create_new_ever_minder_activity.*

class CreateVelviRenActivity : CameraActivity(), CreateVelviRenMvpContract.View {

  private lateinit var presenter: CreateVelviRenPresenter
  private var addVelviRenData: AddVelviRenData? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The layout is inflated before the presenter is built, because the view methods the presenter
    // may call use these inflated widgets.
    setContentView(R.layout.create_new_ever_minder_activity)

    // The safe cast gives null when the extra is absent, as with start(activity), or has another
    // type, so the presenter can receive null.
    addVelviRenData = intent.getSerializableExtra(KEY_VELVIREN) as? AddVelviRenData
    presenter = CreateVelviRenPresenter(addVelviRenData, this)

    edtFirstName.namify(false)
    edtLastName.namify(false)

    // The cancel subscription is added to createDisposable, so it is tied to that disposable
    // rather than kept here.
    btnCancel.loggedClicks().subscribe({ finish() }).addTo(createDisposable)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Teardown is passed to the presenter after the activity's own onDestroy has run.
    presenter.onDestroy()
  }

  override fun showTitle(title: String) {
    toolbar.title = title
  }

  override fun showFirstName(firstName: String?) {
    edtFirstName.setText(firstName)
  }

  override fun showLastName(lastName: String?) {
    edtLastName.setText(lastName)
  }

  override fun showPhone(phone: String?) {
    edtPhone.setText(phone)
  }

  override fun showCountryCode(ccodeShortname: String) {
    edtCcode.setCcode(ccodeShortname)
  }

  // Only year is nullable, so a date without a year can still be set.
  override fun setDate(year: String?,
                       month: String,
                       day: String) {

    tvDate.setInitialDate(year, month, day)
  }

  // Each call returns a fresh click stream, and it emits only while someone is subscribed.
  override fun done(): Observable<Unit> {
    return btnDone.loggedClicks()
  }

  override fun back(): Observable<Unit> = toolbar.backClickObs

  override fun typeFirstName(): Observable<String> {
    return edtFirstName.textChanges().map { it.toString() }
  }

  override fun typeLastName(): Observable<String> {
    return edtLastName.textChanges().map { it.toString() }
  }

  override fun typePhone(): Observable<String> {
    return edtPhone.textChanges().map { it.toString() }
  }

  // The widget's relay is returned itself, so a new subscriber gets the last selected date at
  // once, since BehaviorRelay replays it.
  override fun dateSelect(): BehaviorRelay<OptionalYearDate> = tvDate.optionalYearDate

  override fun ccodeSelect(): BehaviorRelay<CountryCode> {
    return edtCcode.ccodeObs()
  }

  fun showDataIsNotValid(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
  }

  // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one. This
  // activity is not finished here.
  override fun closeView() {
    val intent = Intent(this, MainActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
    startActivityIfNeeded(intent, 0)
  }

  override fun noInternetNotify() {
    Toast.makeText(this, R.string.no_internet_no_changes_msg, Toast.LENGTH_SHORT).show()
  }

  override fun showErrorMessage(errorMsg: String) {
    Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
  }

  @Suppress("unused")
  fun showErrorMessage(@StringRes errorMsgId: Int) {
    Toast.makeText(this, errorMsgId, Toast.LENGTH_SHORT).show()
  }

  @Suppress("unused")
  fun setProfilePic(picUrl: String?) {
    createNewVelviRenAvatar.setAvatar(picUrl)
  }

  override fun showProgress(show: Boolean) {
    // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
    progressBar.visibility = if (show) View.VISIBLE else View.GONE
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when {
      // Any result for INVITE_REQUEST restarts MainActivity through its clear intent, whatever
      // the resultCode or data.
      requestCode == INVITE_REQUEST ->
        startActivity(MainActivity.newClearIntent())
    }
  }

  //region Companion object
  companion object {
    /**
     * The same key is written by start(activity, data) and read in onCreate, so both must stay
     * equal.
     */
    private const val KEY_VELVIREN = "em"

    fun start(activity: Activity) {
      activity.startActivity(Intent(activity, CreateVelviRenActivity::class.java))
    }

    fun start(activity: Activity, addVelviRenData: AddVelviRenData) {
      val intent = Intent(activity, CreateVelviRenActivity::class.java)

      intent.putExtra(KEY_VELVIREN, addVelviRenData)
      activity.startActivity(intent)
    }
  }
  //endregion
}
