/*
 * Shows an events list whose source depends on its arguments: a fixed list from a passed group, or
 * the shared cached stream otherwise. The source is chosen once in onCreate. A new presenter is
 * made for each view in onCreateView and released in onDestroyView. Each fragment resume asks the
 * presenter to reload.
 */
package com.velviren.app.ui.event.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velviren.app.network.reqres.event.GetEvents
import com.velviren.app.network.reqres.group.GetGroups
import com.velviren.app.ui.event.events.view.EventsView
import com.velviren.app.ui.main.view.FragmentLifecycle
import com.velviren.app.ui.sources.EventSource
import io.reactivex.Observable

class EventsFragment : FragmentLifecycle() {

    // region Static

    companion object {
        fun newInstance(group: GetGroups.Response.Group? = null) = EventsFragment().apply {
            // The bundle is set even when there is no group, so the arguments!! read in onCreate
            // never meets null for fragments made here.
            arguments = Bundle().apply {
                if (group != null) {
                    putSerializable("group", group)
                }
            }
        }
    }
    // endregion

    // region Variables

    private lateinit var eventsObservable: Observable<List<GetEvents.Event>>
    private var eventsPresenter: EventsPresenter? = null
    // endregion

    // region Overrides

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        eventsObservable = if (arguments!!.containsKey("group")) {
            val group = (arguments!!.getSerializable("group") as GetGroups.Response.Group)
            // Emits the group's events once and completes, so later reloads do not change this
            // stream.
            Observable.just(group.groupEvents)
        } else {
            EventSource.cachedObservable
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = EventsView(requireContext())

        eventsPresenter =
            EventsPresenter(eventsObservable, root)
        return root
    }

    override fun onFragmentResume() {
        // The presenter is null until onCreateView has run, so a resume before that does nothing.
        eventsPresenter?.refresh()
    }

    override fun onDestroyView() {
        // onCreateView makes a new presenter for the new view, so this view's one is released.
        eventsPresenter?.onDestroy()
        super.onDestroyView()
    }

    // endregion
}
