/*
 * Lets the user edit or delete an existing event passed in through the launching intent. onCreate
 * reads the event and the fromWish flag, puts a form matching the event's type into flMiddleView,
 * locks the type selector, then builds EditEventPresenter with this activity as its view. The
 * presenter is handed done clicks and validity through done() and isDataValidObs(), and the
 * callbacks below are its way back into the screen. Deleting goes through a confirmation dialog
 * that calls VelviRenApi.deleteEvent and, on success, reloads the affected VelviRen entries before
 * closing. Screen-wide subscriptions live in createDisposable, and the dialog's button
 * subscriptions live in a set disposed on dismiss.
 */
package com.velviren.app.ui.event.editevent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.velviren.app.R
import com.velviren.app.base.BaseActivity
import com.velviren.app.data.velviren.model.RepoEvent
import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.velviren.GetEverMinders
import com.velviren.app.ui.ActivityCommunicationCode
import com.velviren.app.ui.event.createevent.view.middleview.CreateEventMiddleView
import com.velviren.app.ui.event.createevent.view.middleview.CreateEventMiddleViewAnniversary
import com.velviren.app.ui.event.createevent.view.middleview.CreateEventMiddleViewBirthday
import com.velviren.app.ui.event.createevent.view.middleview.CreateEventMiddleViewOther
import com.velviren.app.ui.event.createevent.view.middleview.model.OptionalYearDate
import com.velviren.app.ui.sources.AbstractKeySource
import com.velviren.app.ui.sources.SourceUtils
import com.velviren.app.util.DateUtil
import com.velviren.app.util.EventType
import com.velviren.app.util.status
import com.velviren.app.util.loggedClicks
import com.velviren.app.util.log
import com.velviren.app.util.progress
import com.velviren.app.util.setEnabledColor
import com.velviren.app.util.showCustomDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import kotlinx.android.synthetic.main.edit_event_layout.*

class EditEventActivity : BaseActivity(), EditEventMvpContract.View {

    // Built in onCreate only after middleView exists, and released in onDestroy.
    private lateinit var editEventPresenter: EditEventPresenter
    // Assigned in onCreate by event type; getMiddleView, isDataValidObs, showEvent and
    // reloadAndFinish all read it, so none may run before that assignment.
    internal lateinit var middleView: CreateEventMiddleView
    override fun getMiddleView() = middleView
    private lateinit var event: RepoEvent
    // Read from the intent, false when absent, and passed on to the middle view in showEvent.
    private var fromWish : Boolean = false

    companion object {

        private const val KEY_EVENT = "key_event"
        private const val KEY_FROM_WISH = "fromWish"
        /**
         * The event is read back under the same key by extractEventFromIntent; fromWish defaults
         * to false.
         */
        fun start(activity: Activity, event: RepoEvent, fromWish: Boolean = false) {
            val intent = Intent(activity, EditEventActivity::class.java)
            intent.putExtra(KEY_EVENT, event)
            intent.putExtra(KEY_FROM_WISH, fromWish)
            // The caller's onActivityResult must match REQUEST_EDIT_EVENT.
            activity.startActivityForResult(intent, ActivityCommunicationCode.REQUEST_EDIT_EVENT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.edit_event_layout)
        // Must come first, because the title and the type switch below both read event.
        event = extractEventFromIntent()
        fromWish = intent.getBooleanExtra(KEY_FROM_WISH, false)
        // If the type's toString gives "birthday", the title becomes "Edit Birthday".
        toolbar.title = "Edit ${event.type.toString().capitalize()}"
        when (event.type) {
            EventType.other -> {
                // The generic form has its name field hidden before it is placed in the layout.
                middleView = CreateEventMiddleViewOther(this)
                (middleView as CreateEventMiddleViewOther).hideName()
                setMiddleView(middleView)
                editEventType.clickOther()
            }
            EventType.birthday -> {
                middleView = CreateEventMiddleViewBirthday(this)
                setMiddleView(middleView)

                // delete button stays hidden unless the VelviRen turns out not to be a member
                editEventDelete.visibility = View.GONE

                // single() throws unless the event has exactly one VelviRen id, so a birthday
                // here must belong to one VelviRen. An Error result shows a toast and closes the
                // screen, and the filter keeps it from reaching subscribe.
                SourceUtils.getVelviRenSingle(event.evermindersIds.single())
                        .doOnSuccess { result ->
                            if (result is AbstractKeySource.Result.Error) {
                                Toast.makeText(this, result.throwable.status, Toast.LENGTH_SHORT).show()
                                finish()
                            }
                        }
                        .filter { it is AbstractKeySource.Result.Success }
                        .cast(AbstractKeySource.Result.Success::class.java)
                        .map { it.value as GetEverMinders.Response.VelviRen }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { velviRen ->
                            // Show delete button only for non-member event
                            if (velviRen.isMember().not()) {
                                editEventDelete.visibility = View.VISIBLE
                            }
                        }.addTo(createDisposable)

                editEventType.clickBirthday()
            }
            EventType.anniversary -> {
                middleView = CreateEventMiddleViewAnniversary(this)
                setMiddleView(middleView)
                editEventType.clickAnniversary()
            }
        }
        editEventType.setTitle(event.nameOfEvent)
        editEventType.disable()

        // The presenter is created after the middle view is set, since isDataValidObs reads
        // middleView.
        editEventPresenter = EditEventPresenter(event, this)
        btnCancel.loggedClicks().subscribe {
            finish()
        }.addTo(createDisposable)

        editEventDelete.loggedClicks().subscribe {
            // Inside run the receiver is the dialog, so findViewById, dismiss and
            // setOnDismissListener act on it.
            showCustomDialog(this, R.layout.dialog_delete_event).run {
                val deleteEventRoot = findViewById<View>(R.id.deleteEventRoot)
                // Only anniversaries get their own image and colour; birthday and other events
                // share the generic pair.
                val (imageId: Int, textColor: Int) = if (event.type == EventType.anniversary) {
                    Pair(R.drawable.anniversary_circle_resized, R.color.eventAnniversary)
                } else {
                    Pair(R.drawable.event_circle_resized, R.color.eventOther)
                }
                deleteEventRoot.findViewById<ImageView>(R.id.deleteEventImage).setImageResource(imageId)
                deleteEventRoot.findViewById<TextView>(R.id.deleteEventName).text = event.nameOfEvent
                // The year is passed as null, so only month and day are formatted.
                val dateString = DateUtil.formatDate(OptionalYearDate(null, event.month, event.day))
                val eventDate = deleteEventRoot.findViewById<TextView>(R.id.deleteEventDate)
                eventDate.text = dateString
                eventDate.setTextColor(ContextCompat.getColor(this@EditEventActivity, textColor))

                // Close, cancel and delete clicks of this dialog are held here and released on
                // dismiss; the delete request chain goes to createDisposable instead, so the
                // dismiss it triggers does not cancel the request already in flight.
                val setupDisposables = CompositeDisposable()
                setOnDismissListener { setupDisposables.dispose() }

                deleteEventRoot.findViewById<ImageView>(R.id.deleteEventClose)
                        .loggedClicks()
                        .subscribe {
                            dismiss()
                        }.addTo(setupDisposables)

                deleteEventRoot.findViewById<TextView>(R.id.deleteEventCancel)
                        .loggedClicks()
                        .subscribe {
                            dismiss()
                        }.addTo(setupDisposables)

                deleteEventRoot.findViewById<TextView>(R.id.deleteEventDelete)
                        .loggedClicks()
                        .doOnNext {
                            // The dialog closes before the request starts.
                            dismiss()
                        }
                        .flatMapSingle {
                            // Each delete click becomes one deleteEvent call for this event's id.
                            VelviRenApi.deleteEvent(event.id)
                                    .progress(this@EditEventActivity)
                        }
                        .subscribeBy(
                                onError = {
                                    log(it)
                                    val internetErrorWasDisplayed = showMsgErrorDeleteEvent(it.message)
                                    setResult(Activity.RESULT_CANCELED)
                                    if (!internetErrorWasDisplayed) {
                                        // When the no-internet toast was shown, the screen stays
                                        // open so the user can retry; any other error closes it
                                        // with RESULT_CANCELED.
                                        finish()
                                    }
                                },
                                onNext = {
                                    reloadAndFinish()
                                }).addTo(createDisposable)
            }
        }.addTo(createDisposable)
    }

    // Used after both a delete and a successful edit.
    internal fun reloadAndFinish() {
        // Joins the event's original ids with those now selected in the form, so a VelviRen that
        // lost the event and one that gained it are both refreshed; original [a] and selected {b}
        // reload [a, b].
        val velvirenIds = event.evermindersIds + middleView.addEventData.everList.toList()
        SourceUtils.reloadEverMinders(velvirenIds)
        finish()
    }

    // Returns true only when the message contains the unresolved-host text, which shows the
    // no-internet toast; any other or null message shows the raw error and returns false.
    internal fun showMsgErrorDeleteEvent(errorMsg: String?): Boolean {
        var internetErrorWasDisplayed = true
        if (errorMsg != null && (errorMsg.contains("Unable to resolve host \"api.example\": No address associated with hostname"))) {
            Toast.makeText(this, R.string.no_internet_no_changes_msg, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "Error onDelete event: $errorMsg", Toast.LENGTH_LONG).show()
            internetErrorWasDisplayed = false
        }
        return internetErrorWasDisplayed
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter release its own resources once the activity is torn down.
        editEventPresenter.onDestroy()
    }

    private fun setMiddleView(view: View) {
        // Clearing first keeps exactly one middle view in the container.
        flMiddleView.removeAllViews()
        flMiddleView.addView(view)
    }

    // A missing extra makes the cast fail, so this screen must be opened through start.
    private fun extractEventFromIntent() = intent.getSerializableExtra(KEY_EVENT) as RepoEvent

    // Each done click is emitted to whoever subscribes, here the presenter.
    override fun done(): Observable<Unit> = btnDone.loggedClicks()
    // Validity comes straight from the middle view's subject.
    override fun isDataValidObs(): Observable<Boolean> = middleView.isValidSubject
    fun showEvent(event: RepoEvent) {
        // Fills the form with the event, passing fromWish through.
        middleView.setEvent(event, fromWish)
    }

    override fun finishEventEdited() {
        // Same refresh-and-close path as a successful delete.
        reloadAndFinish()
    }

    override fun finishNoAction() {
        finish()
    }


    override fun disableDoneBtn() {
        // Only the button's enabled look is changed, through setEnabledColor.
        btnDone.setEnabledColor(false)
    }

    override fun enableDoneBtn() {
        btnDone.setEnabledColor(true)
    }

    override fun noInternetNotify() {
        // Shows the same no-internet message as the delete path and leaves the screen open.
        Toast.makeText(this, R.string.no_internet_no_changes_msg, Toast.LENGTH_SHORT).show()

    }

    override fun showProgress(show: Boolean) {
        // GONE rather than INVISIBLE, so the hidden bar takes no space.
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }
}
