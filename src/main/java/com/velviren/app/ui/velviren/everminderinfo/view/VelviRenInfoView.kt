/*
 * Fills a screen with one VelviRen's details, built entirely in code around a layout that is
 * inflated when the view is constructed. The caller subscribes to the exposed click streams and
 * passes a response, the current user's groups and its own CompositeDisposable to showInfo.
 * showInfo then fills the header, phone and invitation area, the groups shared with the user, an
 * optional management section and one row per event. Every click subscription made while filling
 * is added to that CompositeDisposable, so the caller decides when they end. Swipe-to-refresh and
 * a progress bar back the Refreshable and Progress contracts.
 */
package com.velviren.app.ui.velviren.everminderinfo.view

import android.annotation.SuppressLint
import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.velviren.app.MyCrashlytics
import com.velviren.app.R
import com.velviren.app.UserManager
import com.velviren.app.network.reqres.velviren.GetVelviRenInfo
import com.velviren.app.network.reqres.group.GetGroups
import com.velviren.app.ui.common.Progress
import com.velviren.app.ui.common.Refreshable
import com.velviren.app.ui.common.Toolbar
import com.velviren.app.ui.event.editevent.EditEventActivity
import com.velviren.app.ui.velviren.everminderinfo.VelviRenInfoActivity
import com.velviren.app.ui.group.groupinfo.GroupInfoActivity
import com.velviren.app.ui.sendwish.SendWishActivity
import com.velviren.app.ui.sources.EventSource
import com.velviren.app.ui.sources.SourceUtils
import com.velviren.app.util.EventType
import com.velviren.app.util.VelviRenDialogExtras
import com.velviren.app.util.loggedClicksView
import com.velviren.app.util.loadAvatar
import com.velviren.app.util.loggedClicks
import com.velviren.app.util.split
import com.jakewharton.rxbinding2.support.v4.widget.refreshes

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.merge

/**
 * The view has no (Context, AttributeSet) constructor, so it cannot be inflated from XML and is
 * only created in code with an Activity and optional dialog extras.
 */
@SuppressLint("ViewConstructor")
class VelviRenInfoView(private val activity: Activity, private val velvirenDialogExtras: VelviRenDialogExtras?) : LinearLayout(activity),
    Progress, Refreshable {

    /**
     * Lazy, so the lookup waits until first access, which comes after the layout has been inflated
     * during construction.
     */
    val edit: Observable<Unit> by lazy { findViewById<ImageView>(R.id.velvirenInfoEdit)
        .loggedClicks() }

    /**
     * Clicks on the camera icon and on the photo are merged into one stream of the clicked View,
     * so a subscriber can tell which one was tapped.
     */
    val userActionClickOnProfilePic: Observable<View> by lazy {
        listOf<ImageView>(
            findViewById(R.id.velvirenInfoCamera),
            findViewById(R.id.velvirenInfoPhoto)
        ).map { it.loggedClicksView }.merge()
    }

    val createEvent: Observable<Unit> by lazy { findViewById<ImageView>(R.id.velvirenInfoEvent)
        .loggedClicks() }

    /**
     * Can be called again on the same view: the groups and events containers are emptied before
     * rows are added, but subscriptions from earlier calls stay in compositeDisposable until the
     * caller clears or disposes it.
     */
    fun showInfo(velvirenInfo: GetVelviRenInfo.Response, compositeDisposable: CompositeDisposable, groups: List<GetGroups.Response.Group>) {
        findViewById<Toolbar>(R.id.toolbar)
            .title = if (velvirenInfo.ismyuser) "My VelviRen" else "VelviRen"
        findViewById<TextView>(R.id.velvirenInfoFirstName).text = velvirenInfo.firstname
        findViewById<TextView>(R.id.velvirenInfoLastName).text = velvirenInfo.lastname
        findViewById<TextView>(R.id.velvirenInfoPhone).text = velvirenInfo.formatted

        // A member gets the registered badge and no invitation card; a non-member sees the
        // invitation card only when a formatted phone number exists, so a null or empty number
        // hides it.
        if (velvirenInfo.isMember()) {
            findViewById<ImageView>(R.id.velvirenInfoRegistered).visibility = View.VISIBLE
            findViewById<CardView>(R.id.velvirenInfoInvitationLayout).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.velvirenInfoRegistered).visibility = View.GONE
            findViewById<CardView>(R.id.velvirenInfoInvitationLayout).visibility =
                    if (velvirenInfo.formatted.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        when {
            // When this is not the user's own VelviRen and there are no extras, the header keeps
            // the text from the layout.
            velvirenInfo.ismyuser -> findViewById<TextView>(R.id.velvirenInfoGroupsHeader).text = "Groups"
            velvirenDialogExtras != null -> findViewById<TextView>(R.id.velvirenInfoGroupsHeader).text = "Other Groups in Common"
        }
        (groups.map { it.groupid }
            .let { myGroups ->
                velvirenInfo.groups.filter { it.groupId in myGroups }
                    .filter { it.groupId != velvirenDialogExtras?.groupId }
            })
            .apply {
                // The list holds the VelviRen's groups that are also in the user's groups, minus
                // the group from the dialog extras. For example, VelviRen groups {1,2,3}, user
                // groups {2,3} and extras group 3 leave only group 2.
                if (isEmpty()) {
                    findViewById<LinearLayout>(R.id.velvirenInfoGroupsLayout).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.velvirenInfoGroupsLayout).visibility = View.VISIBLE
                    // Clearing first keeps a repeated call from stacking duplicate group rows.
                    findViewById<LinearLayout>(R.id.velvirenInfoGroupsContainer).removeAllViews()
                    forEach { repoGroup ->
                        val groupRow = layoutInflater.inflate(R.layout.item_velviren_info_groups,
                            findViewById<LinearLayout>(R.id.velvirenInfoGroupsContainer), false)
                        groupRow.findViewById<TextView>(R.id.velvirenInfoGroupsItemName).text =
                            repoGroup.groupName
                        groupRow.loggedClicks()
                            .subscribe {
                                // Opens the group screen for this row's group id, using the row's
                                // context cast to an Activity.
                                GroupInfoActivity.start(groupRow.context as Activity, repoGroup.groupId)
                            }.addTo(compositeDisposable)
                        findViewById<LinearLayout>(R.id.velvirenInfoGroupsContainer)
                            .addView(groupRow)
                    }
                }
            }

        // There is no else branch, so when belongsToMe is false the camera keeps the visibility it
        // already had.
        if (velvirenInfo.belongsToMe)
            findViewById<ImageView>(R.id.velvirenInfoCamera).visibility = View.VISIBLE
        // The create-event icon is hidden only when a birthday exists and an anniversary is
        // present; a missing birthday or a missing anniversary alone shows it.
        findViewById<ImageView>(R.id.velvirenInfoEvent).visibility = if (velvirenInfo.birthday == null || !velvirenInfo.hasAnniversary) View.VISIBLE else View.GONE

        // management layout
        velvirenDialogExtras?.let { extras ->
            velvirenInfo.groups.singleOrNull { it.groupId == extras.groupId }
                .apply {
                    // singleOrNull gives null both when no VelviRen group matches the extras group
                    // id and when more than one does; either case logs an exception and leaves the
                    // management layout as it was.
                    if (this != null) {
                        findViewById<LinearLayout>(R.id.velvirenInfoManagementLayout).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.velvirenInfoManagementName).text = groupName
                    } else {
                        MyCrashlytics.logException(
                            MissingManagementGroupException(
                                "managed group: ${extras.groupId}, my groups: $groups, velviren groups: ${velvirenInfo.groups}"
                            )
                        )
                    }
                }
        }
        findViewById<CardView>(R.id.velvirenInfoEventsLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.velvirenInfoEventsContainer).removeAllViews()
        // The VISIBLE set two lines earlier is replaced here, so the events card ends up hidden
        // exactly when the event list is empty.
        findViewById<CardView>(R.id.velvirenInfoEventsLayout).visibility = if (velvirenInfo.events.isEmpty()) View.GONE else View.VISIBLE
        velvirenInfo.events
            .forEach { event ->
                val eventRow = layoutInflater.inflate(R.layout.item_velviren_info_events,
                    findViewById<LinearLayout>(R.id.velvirenInfoEventsContainer), false)
                // Each event type picks its own icon; birthday and anniversary set a label, while
                // other hides the label.
                when(event.eventtype) {
                    EventType.birthday -> {
                        eventRow.findViewById<ImageView>(R.id.velvirenInfoEventItemImage).setImageResource(R.drawable.cake_circle_resized)
                        eventRow.findViewById<TextView>(R.id.velvirenInfoEventItemType).text = "Birthday"
                    }
                    EventType.anniversary -> {
                        eventRow.findViewById<ImageView>(R.id.velvirenInfoEventItemImage).setImageResource(R.drawable.anniversary_circle_resized)
                        eventRow.findViewById<TextView>(R.id.velvirenInfoEventItemType).text = "Anniversary with"
                    }
                    EventType.other -> {
                        eventRow.findViewById<ImageView>(R.id.velvirenInfoEventItemImage).setImageResource(R.drawable.event_circle_resized)
                        eventRow.findViewById<TextView>(R.id.velvirenInfoEventItemType).visibility = View.GONE
                    }
                }

                // The date text takes its colour from the event type, so the three types are told
                // apart by colour as well as icon.
                eventRow.findViewById<TextView>(R.id.velvirenInfoEventItemDate).setTextColor(event.eventtype.color)
                eventRow.findViewById<TextView>(R.id.velvirenInfoEventItemDate).text = event.getPrettyDate()

                // share lets the branches below use a single upstream click subscription on the
                // row instead of each subscribing on its own.
                val shared = eventRow.loggedClicks()
                    .share()

                // editable events open the editor, the others open the wish screen
                shared
                    .split { event.editable }
                    .run {
                        // Taps on an editable event open the editor with the event converted to
                        // its repository form.
                        first
                            .subscribe {
                                EditEventActivity.start(activity, event.toRepoEvent())
                            }.addTo(compositeDisposable)

                        // For each tap, the cached event list is fetched and searched by event id,
                        // so the wish screen receives the repository event rather than the one
                        // from this response.
                        second
                            .flatMapSingle { EventSource.cachedSingle }
                            .subscribe { events ->
                                events.singleOrNull { repoEvent -> repoEvent.eventid == event.eventid }
                                    .run {
                                        // Zero or several matches for the id both give null, which
                                        // is logged with the user, VelviRen and event ids instead
                                        // of opening a screen.
                                        if (this == null)
                                            MyCrashlytics.logException(MissingEventException("userId: ${UserManager.user.userId}, velvirenId: ${velvirenInfo.velvirenId}, eventId: ${event.eventid}"))
                                        else
                                            activity.startActivity(SendWishActivity.newIntent(activity, this))
                                    }
                            }
                            .addTo(compositeDisposable)
                    }

                // Event other participants
                event.everlist.singleOrNull { it != velvirenInfo.velvirenId }
                    ?.run { SourceUtils.getVelviRenSingleSuccess(this) }
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe { velviRen ->
                        eventRow.findViewById<LinearLayout>(R.id.velviRenInfoEventItemOtherLayout).visibility = View.VISIBLE
                        // This runs only when everlist holds exactly one id other than this
                        // VelviRen. With none or several, singleOrNull gives null and the row
                        // stays as inflated. Each emission adds another click subscription to the
                        // shared disposable.
                        eventRow.findViewById<LinearLayout>(R.id.velviRenInfoEventItemOtherLayout)
                            .loggedClicks()
                            .subscribe {
                                // Opens the info screen of the other participant, keyed by that
                                // participant's everminderid.
                                VelviRenInfoActivity.start(activity, velviRen.everminderid)
                            }
                            .addTo(compositeDisposable)
                        eventRow.findViewById<CircleImageView>(R.id.velviRenInfoEventItemOtherAvatar).loadAvatar(velviRen.pic)
                        // First and last name are joined with a line break so they sit on two
                        // lines under the avatar.
                        eventRow.findViewById<TextView>(R.id.velviRenInfoEventItemOtherName).text = "${velviRen.firstname}\n${velviRen.lastname}"
                    }
                    ?.addTo(compositeDisposable)
                // end Event other participants
                findViewById<LinearLayout>(R.id.velvirenInfoEventsContainer)
                    .addView(eventRow)
            }
    }

    fun setProfilePic(picUrl: String?) {
        // A null URL is passed through to loadAvatar unchanged.
        findViewById<CircleImageView>(R.id.velvirenInfoPhoto).loadAvatar(picUrl)
    }

    fun noInternetNotify() {
        // Shown for a short duration; used when a load fails for lack of a connection.
        Toast.makeText(context, R.string.no_internet_msg, Toast.LENGTH_SHORT).show()
    }

    fun noInternetNoChangeNotify() {
        // A separate message for the case where a change could not be saved without a connection.
        Toast.makeText(context, R.string.no_internet_no_changes_msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Its initializer inflates user_info_layout into this view with attachToRoot true. It runs
     * during construction, before any method here can call findViewById, and it also serves as the
     * inflater for the group and event rows.
     */
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context).apply {
        inflate(R.layout.user_info_layout, this@VelviRenInfoView, true)
    }

    override fun setRefreshing(refreshing: Boolean) {
        // Drives the spinner of the SwipeRefreshLayout, so the caller can stop it once a reload
        // finishes.
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = refreshing
    }

    /**
     * Emits each time the user pulls to refresh.
     */
    override fun onRefresh(): Observable<Unit> = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        .refreshes()

    /**
     * GONE rather than INVISIBLE, so a hidden bar takes no space in the layout.
     */
    override fun showProgress(show: Boolean) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Only built to be passed to MyCrashlytics.logException when the management group cannot be
     * found.
     */
    private class MissingManagementGroupException(message: String) : Exception(message)

    /**
     * Only built to be passed to MyCrashlytics.logException when a tapped event is missing from
     * the cached events.
     */
    class MissingEventException(message: String) : Exception(message)
}
