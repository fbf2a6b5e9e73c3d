/*
 * Displays a list of EverMinders for the user to choose from, inside a toolbar-topped,
 * pull-to-refresh screen that acts as the contract's View. The presenter pushes data in through
 * showEverMinders, showMsgErrorLoadingEverMinders and setRefreshing. It reads user intent from the
 * toolbar click streams and onRefresh. Row choices are not surfaced here; callers subscribe to the
 * relays on the public chooseVelviRenAdapter.
 */
package com.velviren.app.ui.chooseeverminders.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.velviren.app.R
import com.velviren.app.network.reqres.velviren.GetEverMinders
import com.velviren.app.ui.chooseeverminders.ChooseEverMindersContract
import com.velviren.app.util.animateToolbar
import com.velviren.app.util.dpToPx
import com.jakewharton.rxbinding2.support.v4.widget.refreshes
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.choose_everminers_view_layout.view.*

@SuppressLint("ViewConstructor")
class ChooseEverMindersView(context: Context, singleSelect: Boolean, private val hideSelf: Boolean) : FrameLayout(context), ChooseEverMindersContract.View {

    // Public so callers can subscribe to its singleSelectRelay or multiSelectRelay, whichever
    // singleSelect makes the rows use.
    val chooseVelviRenAdapter = ChooseVelviRenAdapter(singleSelect)
    private val compositeDisposable = CompositeDisposable()


    init {
        LayoutInflater.from(context).inflate(R.layout.choose_everminers_view_layout, this, true)

        // The list component takes its name and adapter through accept, so these values are pushed
        // into it rather than assigned.
        chooseEverMindersList.name.accept("EverMinders")
        chooseEverMindersList.adapter.accept(chooseVelviRenAdapter)

        // In single-select mode a row tap already delivers the choice, so the Next button is
        // hidden.
        if (singleSelect) {
            toolbar.hideNextBtn()
        }

        // The toolbar animates with the search field's focus changes, between the toolbar height
        // and 24dp.
        toolbar.animateToolbar(chooseEverMindersList.searchFocusChanges,
            resources.getDimension(R.dimen.toolbarHeight).toInt(), dpToPx(24), toolbarContent)
    }

    fun showTitle(title: String?, subtitle: String?) {
        toolbar.setTitle(title)

        tvScreenTitle.let {
            // A null or empty subtitle hides the line entirely instead of leaving an empty text
            // view.
            if (subtitle.isNullOrEmpty()) {
                it.visibility = View.GONE
            } else {
                it.text = subtitle
                it.visibility = View.VISIBLE
            }
        }
    }

    override fun showEverMinders(everMinders: List<GetEverMinders.Response.VelviRen>) {
        // With hideSelf, entries whose ismyuser is true are dropped; for example, 5 entries
        // including the user's own show as 4 rows.
        val filter = if (hideSelf) everMinders.filter { !it.ismyuser } else everMinders
        chooseVelviRenAdapter.items = filter
    }

    // An offline error is only reported when there is no cached data to show
    override fun showMsgErrorLoadingEverMinders(error: String) {
        // A host-resolution failure shows a toast only while the list is empty. With rows already
        // shown it stays silent, and any other error is shown with its text.
        if (error.contains("Unable to resolve host \"api.example\": No address associated with hostname")
            && chooseVelviRenAdapter.itemCount == 0) {
            Toast.makeText(context, "No internet and no local data", Toast.LENGTH_SHORT).show()
        } else if (!error.contains("Unable to resolve host \"api.example\": No address associated with hostname")) {
            Toast.makeText(context, "error loading everminders: $error", Toast.LENGTH_SHORT).show()
        }
    }

    // The !! throws if the toolbar has not created its click observable.
    override fun userActionClickToolbarNext() = toolbar.clickNextObs!!
    override fun userActionClickToolbarBack() = toolbar.clickBackObs!!

    override fun setRefreshing(refreshing: Boolean) {
        refreshLayout.isRefreshing = refreshing
    }

    // Emits once per pull gesture; the spinner keeps running until setRefreshing(false) is called.
    override fun onRefresh(): Observable<Unit> = refreshLayout.refreshes()

    override fun onDetachedFromWindow() {
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }
}
