/*
 * Hosts the Add Event screen: a toolbar, an event-type selector, a swappable middle form and
 * Done/Cancel buttons. The three middle forms are created once. Their validity streams are merged
 * so that the Done button's colour follows the validity of whichever form is current. Selector
 * events, subscribed on attach, swap the form in the holder, then re-evaluate Done, then record
 * the new current type. Done, Cancel and back clicks are exposed as observables. Done clicks pass
 * on the current form's data only when it carries no error message.
 */
package com.velviren.app.ui.event.createevent.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.velviren.app.R
import com.velviren.app.data.velviren.model.RepoVelviRenInfo
import com.velviren.app.ui.common.Toolbar
import com.velviren.app.ui.event.createevent.CreateEventActivity
import com.velviren.app.ui.event.createevent.CreateEventMvpContract
import com.velviren.app.ui.event.createevent.view.middleview.CreateEventMiddleView
import com.velviren.app.ui.event.createevent.view.middleview.CreateEventMiddleViewAnniversary
import com.velviren.app.ui.event.createevent.view.middleview.CreateEventMiddleViewBirthday
import com.velviren.app.ui.event.createevent.view.middleview.CreateEventMiddleViewOther
import com.velviren.app.ui.event.createevent.view.middleview.model.AddEventData
import com.velviren.app.util.loggedClicks
import com.velviren.app.util.setEnabledColor

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.merge

@SuppressLint("ViewConstructor")
class CreateEventView(context: Context,
                      eventsVisible: CreateEventActivity.EventsVisible)
    : LinearLayout(context), CreateEventMvpContract.View {
    
    /**
     * Tracks which form is shown. It starts as ANNIVERSARY and is only updated in the selector
     * subscription, after the swap and the Done re-check.
     */
    private var currentMiddleView = CreateEventView.MiddleViewType.ANNIVERSARY

    /**
     * Holds both the init-time validity subscription and the attach-time selector subscription, so
     * clearing it stops both.
     */
    private val compositeDisposable = CompositeDisposable()

    private val createEventMiddleViewAnniversary: CreateEventMiddleViewAnniversary
    private val createEventMiddleViewBirthday: CreateEventMiddleViewBirthday
    private val createEventMiddleViewOther: CreateEventMiddleViewOther

    /**
     * Recomputed on each read, so a Done click reads the data of the form that is current at click
     * time.
     */
    val addEventData: AddEventData
        get() = getMiddleView(currentMiddleView).addEventData

    init {
        // Must come first, because initToolbar and every findViewById below need the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.create_event_layout, this, true)
    
        initToolbar()
        
        createEventMiddleViewAnniversary = CreateEventMiddleViewAnniversary(context)
        createEventMiddleViewBirthday    = CreateEventMiddleViewBirthday(context)
        createEventMiddleViewOther       = CreateEventMiddleViewOther(context)
        
        // Each validity emission is tagged with its form's type. It is compared against
        // currentMiddleView as read at emission time, so a change in a form that is not shown
        // cannot turn Done on.
        listOf(
                createEventMiddleViewAnniversary.isValidSubject.map({ it to MiddleViewType.ANNIVERSARY}),
                createEventMiddleViewBirthday.isValidSubject.map({ it to MiddleViewType.BIRTHDAY}),
                createEventMiddleViewOther.isValidSubject.map({ it to MiddleViewType.OTHER}))
                .merge()
                .subscribe { (isValid, type) ->
                    handleViewValidationChange(isValid, type, currentMiddleView) }
                .addTo(compositeDisposable)
        
        val selectEventTypeView = findViewById<SelectEventTypeView>(R.id.createEventSelectEventTypeView)
        // Birthday is preselected whenever it is visible, otherwise anniversary. Visibility of
        // each option is then set separately from the flags.
        if (eventsVisible.birthday) {
            selectEventTypeView.clickBirthday()
        } else {
            selectEventTypeView.clickAnniversary()
        }
        selectEventTypeView.showAnniversary(eventsVisible.anniversary)
        selectEventTypeView.showBirthday(eventsVisible.birthday)
    }
    
    private fun getMiddleView(middleViewType: MiddleViewType): CreateEventMiddleView {
        return when (middleViewType) {
            MiddleViewType.ANNIVERSARY -> createEventMiddleViewAnniversary
            MiddleViewType.BIRTHDAY ->    createEventMiddleViewBirthday
            MiddleViewType.OTHER ->       createEventMiddleViewOther
        }
    }

    /**
     * Swaps the form, then checks its current validity, then stores the type. During the first two
     * steps currentMiddleView still holds the previous type.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findViewById<SelectEventTypeView>(R.id.createEventSelectEventTypeView).selectViewObs
                .subscribe { middleViewType ->
                    val middleView = getMiddleView(middleViewType)
                    setMiddleView(middleView)
                    onMiddleViewChange(middleView)
                    currentMiddleView = middleViewType
                 }
                .addTo(compositeDisposable)
    }

    override fun onDetachedFromWindow() {
        // clear() disposes the subscriptions but leaves the container reusable, so a later attach
        // can add a new selector subscription.
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar).title = "Add Event"
    }

    /**
     * Example: current is BIRTHDAY. A valid emission from BIRTHDAY enables Done. A valid emission
     * from OTHER, or an invalid one from BIRTHDAY, sets the disabled colour.
     */
    private fun handleViewValidationChange(isValid: Boolean, middleView: MiddleViewType, currentMiddleView: MiddleViewType) {
        if (isValid && middleView == currentMiddleView) {
            setDoneButtonEnabled()
        } else {
            setDoneButtonDisabled()
        }
    }

    /**
     * Needed because switching forms emits nothing on the validity streams. Done would otherwise
     * keep the previous form's state.
     */
    private fun onMiddleViewChange(newMiddleView: CreateEventMiddleView) {
        if (newMiddleView.isDataValid) {
            setDoneButtonEnabled()
        } else {
            setDoneButtonDisabled()
        }
    }

    private fun setMiddleView(view: View) {
        val flMiddleViewHolder = findViewById<FrameLayout>(R.id.flMiddleViewHolder)
        // The holder only ever contains the current form. Removing first keeps a form from being
        // added twice.
        flMiddleViewHolder.removeAllViews()
        flMiddleViewHolder.addView(view)

        val padding = findViewById<View>(R.id.createEventPadding)
        // The spacer is hidden only for the Other form and shown for the other two.
        if (view is CreateEventMiddleViewOther) {
            padding.visibility = View.GONE
        } else {
            padding.visibility = View.VISIBLE
        }
    }

    private fun setDoneButtonEnabled() {
        val btnDone = findViewById<TextView>(R.id.btnDone)
        btnDone.setEnabledColor(true)
    }

    private fun setDoneButtonDisabled() {
        val btnDone = findViewById<TextView>(R.id.btnDone)
        btnDone.setEnabledColor(false)
    }

    fun cancel(): Observable<Unit> {
        return findViewById<TextView>(R.id.btnCancel).loggedClicks()
    }

    /**
     * Every click is mapped to the current data. When its errorMessage is non-empty a long toast
     * shows it and the click is dropped, so subscribers receive only error-free data.
     */
    fun done(): Observable<AddEventData> {
        return findViewById<TextView>(R.id.btnDone)
                .loggedClicks()
                .map { addEventData }
                .filter { addEventData ->
                    // AddEventData.errorMessage is only not empty, if we want an error toast to be shown
                    if (addEventData.errorMessage.isNotEmpty()) {
                        Toast.makeText(context, addEventData.errorMessage, Toast.LENGTH_LONG).show()
                    }

                    addEventData.errorMessage.isEmpty()
                }
    }

    /**
     * Delegates to the toolbar's own back-click stream.
     */
    fun back(): Observable<Unit> {
        return findViewById<Toolbar>(R.id.toolbar).backClickObs
    }

    fun showMsgErrorAddingEvent(error: String?) {
        // The safe call plus == true sends a null error to the else branch. Only text containing
        // this exact host-resolution message gets the short resource message.
        if (error?.contains("Unable to resolve host \"api.example\": No address associated with hostname") == true) {
            Toast.makeText(context, R.string.no_internet_no_changes_msg, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "ErrorAddingEvent: $error", Toast.LENGTH_LONG).show()
        }
    }

    override fun showProgress(show: Boolean) {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        // GONE rather than INVISIBLE, so the bar takes no space when hidden.
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setUserInfo(userInfo: RepoVelviRenInfo) {
        createEventMiddleViewBirthday.setWhoseBirthday(userInfo)
        // Replaces the birthday form's everList with a one-element set holding the user's id.
        createEventMiddleViewBirthday.addEventData.everList = hashSetOf(userInfo.velvirenId)
        createEventMiddleViewAnniversary.setUserInfo(userInfo)
        createEventMiddleViewOther.setUserInfo(userInfo)
    }

    enum class MiddleViewType {
        ANNIVERSARY, BIRTHDAY, OTHER
    }

}
