/*
 * Opens a screen where the user picks one or several VelviRen entries, and returns the choice to
 * the caller as an Rx stream. The start functions build the launch intent with newIntent, start it
 * through RxActivityResult, and pass on only results that carry the expected result code, reading
 * the picked data from the returned intent. onCreate reads the same extras back, builds the view,
 * and creates the presenter that handles the screen's events. A single pick ends the activity
 * here, while multi-select results are set by the presenter, which must be released in onDestroy.
 */
package com.velviren.app.ui.chooseeverminders

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.velviren.app.base.BaseActivity
import com.velviren.app.network.reqres.velviren.GetEverMinders
import com.velviren.app.ui.chooseeverminders.view.ChooseEverMindersView

import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo

import rx_activity_result2.RxActivityResult

class ChooseEverMindersActivity : BaseActivity() {

    /**
     * These keys are written by newIntent and read in onCreate, so a change to one side must be
     * made on the other too.
     */
    companion object {
        private const val KEY_SINGLE_SELECT = "single_select"
        private const val KEY_TITLE = "showTitle"
        private const val KEY_SUBTITLE = "subtitle"
        private const val KEY_EXISTED_EVERMINDERS = "existedEverMinders"
        private const val KEY_HIDE_SELF = "hideSelf"

        /**
         * The start functions filter on these codes, so leaving with back gives a result with a
         * different code and the caller's stream then emits nothing.
         */
        const val SINGLE_SELECT_CODE = 123
        const val SINGLE_SELECT_DATA = "singleSelectData"

        const val MULTI_SELECT_CODE = 123
        const val MULTI_SELECT_DATA = "multiSelectData"

        /**
         * Puts every option into one intent; existed is copied into a new ArrayList because
         * putStringArrayListExtra accepts only that type.
         */
        private fun newIntent(
            context: Context,
            singleSelect: Boolean,
            title: String?,
            subtitle: String?,
            existed: List<String>,
            hideSelf: Boolean
        ): Intent {
            return Intent(context, ChooseEverMindersActivity::class.java)
                .putExtra(KEY_SINGLE_SELECT, singleSelect)
                .putExtra(KEY_TITLE, title)
                .putExtra(KEY_SUBTITLE, subtitle)
                .putStringArrayListExtra(KEY_EXISTED_EVERMINDERS, ArrayList(existed))
                .putExtra(KEY_HIDE_SELF, hideSelf)
        }

        /**
         * Emits the tapped entry only when the screen finished with SINGLE_SELECT_CODE; any other
         * result is filtered out and produces no emission.
         */
        fun startSingleSelect(
                activity: Activity,
                title: String?,
                subtitle: String,
                existed: List<String>,
                hideSelf: Boolean
        ): Observable<GetEverMinders.Response.VelviRen> {
            return RxActivityResult.on(activity)
                .startIntent(
                    newIntent(
                        activity,
                        true,
                        title,
                        subtitle,
                        existed,
                        hideSelf
                    )
                )
                .filter { it.resultCode() == SINGLE_SELECT_CODE }
                .map { it.data().getParcelableExtra<GetEverMinders.Response.VelviRen>(
                    SINGLE_SELECT_DATA
                ) }
        }

        /**
         * Emits the list the presenter collected when Next was tapped; that list can be empty if
         * the user tapped Next without choosing anything.
         */
        fun startMultiSelect(
            activity: Activity,
            title: String,
            subtitle: String?,
            existed: List<String>,
            hideSelf: Boolean
        ): Observable<ArrayList<GetEverMinders.Response.VelviRen>> {
            return RxActivityResult.on(activity)
                .startIntent(
                    newIntent(
                        activity,
                        false,
                        title,
                        subtitle,
                        existed,
                        hideSelf
                    )
                )
                .filter { it.resultCode() == MULTI_SELECT_CODE }
                .map { it.data().getParcelableArrayListExtra<GetEverMinders.Response.VelviRen>(
                    MULTI_SELECT_DATA
                ) }
        }
    }

    /**
     * Assigned in onCreate; onDestroy reads it, so it must be assigned before the activity can be
     * destroyed.
     */
    private lateinit var chooseEverMindersPresenter: ChooseEverMindersPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val showSingleSelect = intent.getBooleanExtra(KEY_SINGLE_SELECT, false)
        val title = intent.getStringExtra(KEY_TITLE)
        val subtitle = intent.getStringExtra(KEY_SUBTITLE)
        // newIntent always writes this extra, and the value is declared as non-null, so starting
        // the screen without the extra fails here.
        val existedEverMinders: ArrayList<String> = intent.getStringArrayListExtra(KEY_EXISTED_EVERMINDERS)
        val hideSelf = intent.getBooleanExtra(KEY_HIDE_SELF, false)
        // The view gets the mode flags when it is built, and it exists before the presenter
        // because the presenter's init subscribes to the view's streams at once.
        val view = ChooseEverMindersView(this, showSingleSelect, hideSelf)
        setContentView(view)
        view.showTitle(title, subtitle)
        chooseEverMindersPresenter = ChooseEverMindersPresenter(view, this, existedEverMinders)

        // A single tap returns the chosen VelviRen to the caller right away
        view
            .chooseVelviRenAdapter
            .singleSelectRelay
            .subscribe {
                setResult(SINGLE_SELECT_CODE, Intent().putExtra(SINGLE_SELECT_DATA, it))
                finish()
            }
            .addTo(createDisposable)
    }

    override fun onDestroy() {
        // Releases the presenter's subscriptions first, so none of them reaches the view or the
        // activity during teardown.
        chooseEverMindersPresenter.onDestroy()
        super.onDestroy()
    }
}
