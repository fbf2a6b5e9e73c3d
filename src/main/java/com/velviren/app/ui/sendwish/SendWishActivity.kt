/*
 * Screen for writing and sending a message for an event, optionally with a photo. The activity
 * turns send, cancel and photo-view clicks and text edits into observables for SendWishPresenter,
 * and draws each SendWishViewState that comes back through render. onCreate reads the event and
 * alreadyInvited flag from an intent built by newIntent and attaches the presenter. Separately, it
 * looks up info for the event's first everlist entry and reveals an edit button when that info has
 * belongsToMe set. On a successful send it opens one of two follow-up screens and finishes.
 */
package com.velviren.app.ui.sendwish

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.velviren.app.R
import com.velviren.app.base.CameraActivity
import com.velviren.app.network.reqres.event.GetEvents.Event
import com.velviren.app.network.reqres.velviren.GetVelviRenInfo
import com.velviren.app.ui.event.editevent.EditEventActivity
import com.velviren.app.ui.sendwish.SendWishViewState.SendWishFinish
import com.velviren.app.ui.sendwish.SendWishViewState.SendWishPicErrorResult
import com.velviren.app.ui.sendwish.SendWishViewState.SendWishPicSuccessResult
import com.velviren.app.ui.sendwish.SendWishViewState.SendingWishInitialState
import com.velviren.app.ui.sendwish.SendWishViewState.SendingWishPic
import com.velviren.app.ui.sources.AbstractKeySource
import com.velviren.app.ui.sources.VelviRenInfoSource
import com.velviren.app.util.EventType
import com.velviren.app.util.joinAnd
import com.velviren.app.util.loggedClicks
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.merge

import kotlinx.android.synthetic.main.send_wish_activity.*

import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

class SendWishActivity : CameraActivity(), SendWishView {

  /**
   * Null until the VelviRen info lookup succeeds.
   */
  fun getVelviRenInfo() = velviRenInfo

  /**
   * Set before the belongsToMe filter, so it is stored even when the edit button stays hidden.
   */
  private var velviRenInfo: GetVelviRenInfo.Response? = null

  private lateinit var sendWishPresenter: SendWishPresenter



  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.send_wish_activity)

    // The activity must be started with an intent from newIntent, or this cast fails on a missing
    // extra.
    val event = intent.getSerializableExtra(KEY_EVENT) as Event
    alreadyInvited = intent.getBooleanExtra(KEY_ALREADY_INVITED, false)

    val defaultViewState = SendingWishInitialState(event)

    sendWishPresenter = SendWishPresenter(this, this, defaultViewState, event)

    sendWishPresenter.attachView(this)

    toolbar.title = getString(R.string.send_a_message)

    // Gather VelviRen info and enable edit
    Maybe
      .fromCallable { event.everlist.firstOrNull() }
      .flatMapSingleElement { VelviRenInfoSource.get(it).single }
      .filter { it is AbstractKeySource.Result.Success<*> }
      .map { it as AbstractKeySource.Result.Success<GetVelviRenInfo.Response> }
      .map { it.value }
      .doOnSuccess { velviRenInfo = it }
      .filter { it.belongsToMe }
      .observeOn(AndroidSchedulers.mainThread())
      .doOnSuccess {
        // Runs on the main thread because observeOn comes first. It is reached only when everlist
        // has a first entry, the lookup returned Success and belongsToMe is true; any other
        // outcome leaves the Maybe empty and the button hidden.
        sendWishEdit.visibility = View.VISIBLE
      }
      .flatMapObservable { sendWishEdit.loggedClicks() }
      .subscribe {
        // Each click on the edit button opens the editor; the subscription is added to
        // createDisposable.
        EditEventActivity.start(this, event.toRepoEvent(), true)
      }
      .addTo(createDisposable)
  }

  /**
   * The when has no else, so a new EventType value needs a branch here and in getDefaultWish.
   */
  private fun getWishTitleText(event: Event): String {
    val names = getNamesString(event)
    return when (event.eventtype) {
      EventType.birthday -> "Wish $names a Happy Birthday!"
      EventType.anniversary -> "Wish $names a Happy Anniversary!"
      EventType.other -> "Send a message to ${names}!"
    }
  }

  private fun getDefaultWish(event: Event): String {
    val names = getNamesString(event)
    return when (event.eventtype) {
      EventType.birthday -> "Have a Happy Birthday, ${names}!"
      EventType.anniversary -> "Congratulations $names!"
      EventType.other -> "Write a message to $names"
    }
  }

  private fun getNamesString(event: Event) = event.names.joinAnd()

  companion object {
    // Holds the whole serialized Event, not an id.
    private const val KEY_EVENT = "event_id"
    private const val KEY_ALREADY_INVITED = "alreadyInvited"

    // alreadyInvited defaults to false and later picks which follow-up screen opens after a
    // successful send.
    fun newIntent(context: Context, event: Event, alreadyInvited: Boolean = false): Intent {
      val intent = Intent(context, SendWishActivity::class.java)
      intent.putExtra(KEY_EVENT, event)
      intent.putExtra(KEY_ALREADY_INVITED, alreadyInvited)
      return intent
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    sendWishPresenter.detachView(false)
  }

  /**
   * Assigned in onCreate from the intent, before any view state is rendered.
   */
  private var alreadyInvited = false


  override fun sendIntent(): Observable<Unit> {
    return btnSend.loggedClicks()
  }

  override fun cancelIntent(): Observable<Unit> {
    return btnCancel.loggedClicks()
  }

  /**
   * Either view opens the photo flow, and each click emits the tapped view so the presenter can
   * tell them apart.
   */
  override fun addPhotoIntent(): Observable<View> {
    return listOf<View>(sendWishImagePlaceholder, sendWishImage)
      .map { view ->
        view.loggedClicks().map { view }
      }
      .merge()
  }

  /**
   * RxBinding emits the current text on subscribe, then one value per edit.
   */
  override fun typeWishIntent(): Observable<String> {
    return RxTextView.textChanges(edtWishText)
        .map { it.toString() }
  }

  override fun render(viewState: SendWishViewState) {
    when (viewState) {
      is SendingWishInitialState -> {
        val event = viewState.event
        val formatter = DateTimeFormat.forPattern("MMMM d yyyy")

        // Month and day are set in the leap year 2000, so 29 February is valid, and the year
        // after them: the event's own, else the current one, where 29 February becomes the 28th.
        val date = LocalDate(2000, Integer.parseInt(event.month), Integer.parseInt(event.day))
          .withYear(event.year?.let { Integer.parseInt(it) } ?: LocalDate.now().year)

        // For example, month "2", day "29" and year "1990" give "February 28 1990"; non-numeric
        // month, day or year makes parseInt throw.
        tvWishDate.text = date.toString(formatter)
        tvWishTitle.text = getWishTitleText(event)
        // Replaces the field's text, which also emits through typeWishIntent.
        edtWishText.setText(getDefaultWish(event))
      }
      is SendingWishPic -> {
        renderSendingWishPic()
      }
      is SendWishPicErrorResult -> {
        showWishNotSent()
      }
      is SendWishPicSuccessResult -> {
        // FinalWishActivity opens only when the user was already invited and the info is non-null;
        // otherwise WishSentActivity gets the info, which may be null.
        startActivity(
          if (alreadyInvited && viewState.velviRenInfo != null) {
            FinalWishActivity.newIntent(viewState.velviRenInfo)
          } else {
            WishSentActivity.newIntent(viewState.event, viewState.velviRenInfo)
          }
        )
        finish()
      }
      is SendWishFinish -> {
        renderFinish()
      }
    }
  }

  private fun showWishNotSent() {
    Toast.makeText(this, "Wish not sent. Please check your internet connection.", Toast.LENGTH_SHORT).show()
  }

  override fun showWishPhoto(uri: Uri) {
    sendWishImagePlaceholder.visibility = View.GONE
    sendWishImage.visibility = View.VISIBLE
    sendWishImage.setImageURI(uri)
  }

  override fun showNoWishTextError() {
    Toast.makeText(this, "Wish text is missing", Toast.LENGTH_SHORT).show()
  }

  private fun renderFinish() {
    finish()
  }

  private fun renderSendingWishPic() {
    // Nothing here hides the bar again; in the shown code only showProgress(false) sets it to
    // GONE.
    progressBar.visibility = View.VISIBLE
  }

  override fun showProgress(show: Boolean) {
    progressBar.visibility = if (show) View.VISIBLE else View.GONE
  }
}
