/*
 * Shows one group's members and upcoming events, and wires the group actions (rename, add members,
 * delete, leave) to reactive streams. The host pushes a Group into groupRelay, and each emission
 * runs onGroupLoaded. That method clears the per-group subscriptions and rebuilds them, so the
 * member list, name relay and events adapter follow the latest group. The edit, add and delete
 * relays get subscribers only when the current user is a group admin, while leave is subscribed
 * once per view. A successful leave or delete disposes groupDisposable so later group emissions
 * are ignored, and signals groupGoneRelay.
 */
package com.velviren.app.ui.group.groupinfo

import android.content.Intent
import android.os.Bundle
import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.velviren.app.MyCrashlytics
import com.velviren.app.R
import com.velviren.app.UserManager
import com.velviren.app.base.BaseFragment
import com.velviren.app.data.VelviRenRepositoryGroupImpl
import com.velviren.app.network.reqres.event.GetEvents.Event
import com.velviren.app.network.reqres.group.EditGroup
import com.velviren.app.network.reqres.group.GetGroups.Response.Group
import com.velviren.app.network.reqres.group.GetGroups.Response.Member
import com.velviren.app.ui.ActivityCommunicationCode
import com.velviren.app.ui.chooseeverminders.ChooseEverMindersActivity
import com.velviren.app.ui.event.events.EventsActivity
import com.velviren.app.ui.group.creategroup.CreateGroupPresenter
import com.velviren.app.ui.group.editgroup.GroupMembersView
import com.velviren.app.ui.sources.GroupSource
import com.velviren.app.ui.sources.SourceUtils
import com.velviren.app.util.DateUtil
import com.velviren.app.util.VelviRenDialogExtras
import com.velviren.app.util.ValidationUtil.Result
import com.velviren.app.util.readableMessage
import com.velviren.app.util.status
import com.velviren.app.util.dpToPx
import com.velviren.app.util.loadAvatar
import com.velviren.app.util.loggedClicks
import com.velviren.app.util.log
import com.velviren.app.util.namify
import com.velviren.app.util.showConfirmationDialog
import com.velviren.app.util.showCustomDialog
import com.velviren.app.util.showVelviRenDialog
import com.jakewharton.rxbinding2.widget.editorActionEvents
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Predicate
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.merge
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import java.util.Date

class GroupInfoFragment : BaseFragment() {

    /**
     * These relays carry user intents from outside the fragment. PublishRelay keeps no value, so
     * an emission with no subscriber is dropped.
     */
    val editRelay = PublishRelay.create<Unit>()
    val addRelay = PublishRelay.create<Unit>()
    val deleteRelay = PublishRelay.create<Unit>()
    val leaveRelay = PublishRelay.create<Unit>()
    /**
     * Emits after a successful leave or delete so observers learn this group no longer exists.
     */
    val groupGoneRelay = PublishRelay.create<Unit>()

    /**
     * Carries the name to display: the loaded name on each group emission, the new name right
     * after a valid rename, and the loaded name again if the rename request fails.
     */
    val groupNameRelay = PublishRelay.create<String>()

    /**
     * BehaviorRelay replays its latest group to a new subscriber, so a group pushed before
     * onViewCreated still triggers onGroupLoaded.
     */
    val groupRelay = BehaviorRelay.create<Group>()
    /**
     * Throws if read before the first group has been pushed into groupRelay.
     */
    val group get() = groupRelay.value!!

    /**
     * Holds subscriptions tied to the currently loaded group. It is cleared rather than disposed,
     * so it can be reused on the next load.
     */
    private val groupLoadedDisposable = CompositeDisposable()

    /**
     * The groupRelay subscription, kept separately so leave, delete and onDestroyView can stop
     * further group emissions.
     */
    private lateinit var groupDisposable: Disposable

    /**
     * Created in onCreate, so the same adapter outlives view recreation and is reattached in
     * onViewCreated.
     */
    private lateinit var eventsAdapter: EventsAdapter

    /**
     * The member last opened in the member dialog; removeMember consumes it when the dialog
     * reports a removal.
     */
    private var memberToDelete : Member? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_group_info, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        eventsAdapter = EventsAdapter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val eventsList: RecyclerView = this.view!!.findViewById(R.id.groupInfoEvents)
        eventsList.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        eventsList.adapter = eventsAdapter

        // Leave flow: log, confirm, then send the request. Errors are shown and turned into
        // completion, so the relay subscription survives for a later attempt instead of
        // terminating.
        leaveRelay
            .doOnNext { MyCrashlytics.log("leaving group ${group.groupid}") }
            .flatMapMaybe { requireContext().showConfirmationDialog("Are you sure you want to leave this group?") }
            .flatMapMaybe {
                VelviRenRepositoryGroupImpl.leaveGroup(group.groupid).toMaybe()
                    .doOnError { showLeaveOrDeleteError(it) }
                    .onErrorComplete()
            }
            .subscribeBy(
                onNext = {
                    groupDisposable.dispose()
                    groupGoneRelay.accept(Unit)
                    GroupSource.reload()
                }
            ).addTo(viewCreatedDisposable)

        // If a group is already in the relay, subscribing runs onGroupLoaded immediately.
        groupDisposable = groupRelay.subscribe({
            onGroupLoaded()
        },{
            it.log()
        }).addTo(viewCreatedDisposable)

        // Each tap scrolls the horizontal events list 100 dp further to the right.
        this.view!!.findViewById<ImageView>(R.id.groupInfoEventsScroll).loggedClicks().subscribe {
            val recycler = this.view!!.findViewById<RecyclerView>(R.id.groupInfoEvents)
            recycler.smoothScrollBy(requireContext().dpToPx(100), 0)
        }.addTo(viewCreatedDisposable)
    }

    private fun onGroupLoaded() {

        // Without this clear, every reload would add another subscriber to each relay; after two
        // loads, one edit tap would open two dialogs.
        groupLoadedDisposable.clear()

        // Decides whether the edit, add and delete relays get subscribers for this load.
        val isAdmin = UserManager.isCurrentUserGroupAdmin(group)

        setMembers(group.groupmembers)

        groupNameRelay.accept(group.groupname)

        if (isAdmin) {
            groupLoadedDisposable += editRelay.subscribe {
                // Each edit tap builds its own dialog and its own CompositeDisposable, which is
                // disposed when that dialog is dismissed.
                val dialog = showCustomDialog(requireContext(), R.layout.dialog_group_name, themeResId = R.style.DialogStyle)
                val disposable = CompositeDisposable()
                val cl = dialog.findViewById<View>(R.id.groupNameRoot)

                val groupNameText = cl.findViewById<AppCompatEditText>(R.id.groupNameText)
                groupNameText.setText(group.groupname)
                groupNameText.namify(allowNumbers = true)

                // The close icon and the cancel text both just dismiss.
                listOf(
                        cl.findViewById<ImageView>(R.id.groupNameClose),
                        cl.findViewById<TextView>(R.id.groupNameCancel)
                )
                        .map { it.loggedClicks() }
                        .merge()
                        .subscribe { dialog.dismiss() }
                        .addTo(disposable)

                // The keyboard's Done action and the save tap both submit the current text.
                listOf(
                        groupNameText.editorActionEvents(Predicate { it.actionId() == EditorInfo.IME_ACTION_DONE }),
                        cl.findViewById<TextView>(R.id.groupNameSave).loggedClicks()
                )
                        .merge()
                        .map { groupNameText.text!!.toString() }
                        .filter {
                            // An unchanged name closes the dialog without a request and stops the
                            // stream here.
                            when {
                                it == group.groupname -> {
                                    dialog.dismiss()
                                    false
                                }
                                else -> true
                            }
                        }
                        .map { CreateGroupPresenter.checkGroupName(it) }
                        .filter {
                            // A validation error shows a toast and leaves the dialog open so the
                            // name can be corrected.
                            when (it) {
                                is Result.Success -> true
                                is Result.Error -> {
                                    Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show()
                                    false
                                }
                            }
                        }
                        .filter { it is Result.Success }
                        .map { it as Result.Success }
                        .doOnNext { dialog.dismiss() }
                        .subscribe {
                            // The new name is shown before the server answers and is reverted in
                            // onError if the request fails.
                            groupNameRelay.accept(it.name)
                            // This request is not added to the dialog's disposable, so its result
                            // still arrives after the dialog is dismissed; it ends with the view.
                            VelviRenRepositoryGroupImpl.editGroup(group.groupid, it.name)
                                    .subscribeWith(object : DisposableSingleObserver<EditGroup.Response>() {
                                        // Asks GroupSource to reload once the server accepts the
                                        // new name.
                                        override fun onSuccess(t: EditGroup.Response) {
                                            GroupSource.reload()
                                        }

                                        override fun onError(e: Throwable) {
                                            e.log()
                                            // The error's status string selects the message shown.
                                            val message = e.status!!
                                            // A host lookup failure gets the no-internet notice
                                            // rather than the raw error.
                                            if (message.contains("Unable to resolve host \"api.example\": No address associated with hostname")) {
                                                Toast.makeText(requireContext(), R.string.no_internet_no_changes_msg, Toast.LENGTH_SHORT).show()
                                            } else {
                                                // Server length codes map to readable messages; any
                                                // other status falls back to readableMessage.
                                                if (message == "groupname-min-3") {
                                                    Toast.makeText(cl.context, "The group name must have at least three letters.", Toast.LENGTH_SHORT).show()
                                                } else if (message == "groupname-max-30") {
                                                    Toast.makeText(cl.context, "The group name cannot be longer than thirty letters.", Toast.LENGTH_SHORT).show()
                                                } else {
                                                    Toast.makeText(cl.context, e.readableMessage, Toast.LENGTH_SHORT).show()
                                                }
                                            }
                                            // Undoes the optimistic name set before the request.
                                            groupNameRelay.accept(group.groupname)
                                        }
                                    }).addTo(viewCreatedDisposable)
                        }.addTo(disposable)

                // However the dialog is closed, its streams are disposed, so the old dialog stops
                // reacting.
                dialog.setOnDismissListener {
                    disposable.dispose()
                }
            }

            // Add flow: the ids in the displayed list are passed as existed to the picker. The
            // request sends the group's member ids plus the chosen ids, and on success the
            // previously shown ids are reloaded.
            groupLoadedDisposable += addRelay.subscribe {
                // Read from the adapter, not from group, so members removed locally by
                // removeMember are left out.
                val list = view!!.findViewById<GroupMembersView>(R.id.rvMembers).groupAdapter.items.map { it.everminderid }

                ChooseEverMindersActivity.startMultiSelect(requireActivity(), "Add Group Members", null, existed = list, hideSelf = false)
                    .flatMapSingle { VelviRenRepositoryGroupImpl.addMultipleToGroup(group.groupid, group.groupmembers.map { it.everminderid }, it.map { it.everminderid }) }
                    .subscribe({
                        SourceUtils.reloadEverMinders(list)
                    }, {
                        it.log()
                    }).addTo(viewCreatedDisposable)
            }

            // Delete flow mirrors leave, with the same error handling, but on success removes the
            // group from GroupSource instead of reloading it.
            groupLoadedDisposable += deleteRelay
                .flatMapMaybe { requireContext().showConfirmationDialog("Are you sure you want to delete this group?") }
                .flatMapMaybe {
                    VelviRenRepositoryGroupImpl.deleteGroup(group.groupid).toMaybe()
                        .doOnError { showLeaveOrDeleteError(it) }
                        .onErrorComplete()
                }
                .subscribeBy(
                    onNext = {
                        groupDisposable.dispose()
                        groupGoneRelay.accept(Unit)
                        GroupSource.delete(group.groupid)
                    }
                )

        }

        // A member tap opens the member dialog. Admins also get extras with the member, the group
        // id and the admin count; for example, a group with two admins passes 2.
        view!!.findViewById<GroupMembersView>(R.id.rvMembers).memberClickSubject
                .subscribe { (index, member) ->
                    val guy = group.groupmembers.single { it.everminderid == member.everminderid }

                    val extra =
                        if (isAdmin)
                            VelviRenDialogExtras(
                                guy,
                                group.groupid,
                                group.groupmembers.count { it.isAdmin })
                        else
                            null

                    // Added to the per-group disposable, so the dialog subscription ends on the
                    // next reload.
                    groupLoadedDisposable += showVelviRenDialog(
                            pic = guy.pic,
                            firstName = guy.firstname,
                            lastName = guy.lastname,
                            velvirenId = guy.everminderid,
                            year = guy.birthdate?.year,
                            month = guy.birthdate?.month,
                            day = guy.birthdate?.day,
                            velvirenDialogExtras = extra
                    )
                        .subscribe {
                            // Redraws the tapped row whenever the dialog emits.
                            view!!.findViewById<GroupMembersView>(R.id.rvMembers).groupAdapter.notifyItemChanged(index)
                        }
                    // Remembered so that a later RESULT_GROUP_USER_DELETED result can remove this member.
                    memberToDelete = member
                }.addTo(groupLoadedDisposable)

        // submitList takes a MutableList, so a copy is passed. That copy is a new list instance,
        // so the diff runs on every load.
        eventsAdapter.submitList(group.groupEvents.toMutableList())
        view!!.findViewById<TextView>(R.id.groupInfoEventCount).text = "${group.groupEvents.size} upcoming events"
    }

    override fun onDestroyView() {
        // Stops group updates and per-group subscriptions before the views go away, since their
        // handlers read view!!.
        groupDisposable.dispose()
        groupLoadedDisposable.clear()
        super.onDestroyView()
    }

    /**
     * Removes the remembered member from the displayed list, not from group, so the list and count
     * update without a reload. It does nothing when no member is remembered, and leaves the list
     * unchanged if the member is not found by equals.
     */
    fun removeMember() {
        memberToDelete?.let { member ->
            val list = view!!.findViewById<GroupMembersView>(R.id.rvMembers).groupAdapter.items
                    .toMutableList().also {
                        it.remove(member)
                    }
            // Cleared so that a repeated result cannot remove anything else.
            memberToDelete = null
            setMembers(list)
        }
    }

    /**
     * A failed leave or delete: a host lookup failure shows the no-changes notice, any other error
     * the unknown-error toast.
     */
    private fun showLeaveOrDeleteError(error: Throwable) {
        error.log()
        // A null message compares as not true here, so it gets the unknown-error toast.
        if (error.message?.contains("Unable to resolve host \"api.example\": No address associated with hostname") == true)
            Toast.makeText(requireContext(), R.string.no_internet_no_changes_msg, Toast.LENGTH_SHORT).show()
        else
            Toast.makeText(requireContext(), "An unknown error has occurred.", Toast.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the result code is checked; the request code and data are ignored.
        when (resultCode) {
            // the member shown in the dialog was removed from the group
            ActivityCommunicationCode.RESULT_GROUP_USER_DELETED -> {
                removeMember()
            }
        }
    }

    private fun setMembers(members: List<Member>) {
        // The count label and the list are set from the same list, so they always agree.
        view!!.findViewById<TextView>(R.id.groupInfoCount).text  = "${members.size} members in this group"
        view!!.findViewById<GroupMembersView>(R.id.rvMembers).setMembers(members)
    }

    /**
     * Rows are matched by eventid and redrawn when the events are not equal.
     */
    inner class EventsAdapter : ListAdapter<Event, Holder>(object : DiffUtil.ItemCallback<Event>() {
        override fun areItemsTheSame(oldEvent: Event, newEvent: Event) = oldEvent.eventid == newEvent.eventid

        override fun areContentsTheSame(oldEvent: Event, newEvent: Event) = oldEvent == newEvent
    }) {
        // Replaced as soon as submitList is called; onBindViewHolder reads the displayed list
        // through getItem, which changes only when the diff is applied.
        private var items: List<Event> = listOf()
        // Throws on a null list.
        override fun submitList(list: MutableList<Event>?) {
            items = list!!
            super.submitList(list)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(layoutInflater.inflate(R.layout.group_event_list_item, parent, false))
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val event = getItem(position)

            // A throwaway Date is used only to format the month. Event months are 1-based, while
            // Date months are 0-based, so "3" becomes 2, which is March.
            val date = Date()
            date.date = event.day.toInt()
            date.month = event.month.toInt() - 1

            val color = event.eventtype.color
            val circleRes = event.eventtype.circleRes

            // Any tap opens the events screen for the whole group, not for this event.
            holder.itemView.setOnClickListener {
                startActivity(EventsActivity.newIntent(group))
            }

            holder.groupEventDay.apply {
                text = event.day
                setTextColor(color)
            }

            holder.groupEventMonth.apply {
                text = DateUtil.multilineMonth.format(date)
                setTextColor(color)
            }

            holder.groupEventWeek.apply {
                text = event.dayOfWeek
                setTextColor(color)
            }

            holder.groupEventImage.apply {
                // Only the first picture in the pics map is shown.
                val eventPic = event.pics.values.firstOrNull()

                // With a picture, it is drawn with a 2 dp border in the event type's color;
                // without one, the event type's circle is shown with no border.
                if (eventPic != null) {
                    loadAvatar(eventPic)
                    setBorderWidth(requireContext().dpToPx(2))
                    setBorderColor(color)
                } else {
                    setImageResource(circleRes)
                    borderWidth = 0
                }
            }
        }
    }

    /**
     * Looks up the row's views once, when the holder is created.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val groupEventImage: CircleImageView = itemView.findViewById(R.id.groupEventImage)
        val groupEventDay: TextView = itemView.findViewById(R.id.groupEventDay)
        val groupEventMonth: TextView = itemView.findViewById(R.id.groupEventMonth)
        val groupEventWeek: TextView = itemView.findViewById(R.id.groupEventWeek)
    }

    companion object {
        /**
         * Takes no arguments; the group arrives later through groupRelay.
         */
        fun newInstance() = GroupInfoFragment()
    }
}
