/*
 * Runs the chooser screen. It loads VelviRen entries from VelviRenSource, drops those whose
 * everminderid is already in the caller's list, and shows the rest. Multi-select toggles are kept
 * in a local list that Next returns as the result, back closes the screen without a result, and
 * pull-to-refresh reloads the source. Every subscription is held in compositeDisposable and
 * released when the activity calls onDestroy.
 */
package com.velviren.app.ui.chooseeverminders

import android.content.Intent

import com.velviren.app.base.BasePresenter
import com.velviren.app.network.reqres.velviren.GetEverMinders
import com.velviren.app.ui.chooseeverminders.view.ChooseEverMindersView
import com.velviren.app.ui.sources.VelviRenSource
import com.velviren.app.util.status
import com.velviren.app.util.log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign

class ChooseEverMindersPresenter(
    private val view: ChooseEverMindersView,
    internal val activity: ChooseEverMindersActivity,
    private val existingEverMinders: List<String>
) : BasePresenter(),
    ChooseEverMindersContract.Presenter {

    init {

        compositeDisposable += view.userActionClickToolbarBack()
            .subscribe {
                activity.finish()
            }

        // Shared by the toggle subscription and the Next handler, it holds the picks in the order
        // they were made.
        val chosenEverMinders = arrayListOf<GetEverMinders.Response.VelviRen>()

        compositeDisposable += view.userActionClickToolbarNext()
            .subscribe {
                // Returns everything picked so far, or an empty list if nothing was chosen.
                activity.setResult(ChooseEverMindersActivity.MULTI_SELECT_CODE, Intent().putExtra(ChooseEverMindersActivity.MULTI_SELECT_DATA, chosenEverMinders))
                activity.finish()
            }

        compositeDisposable += view
            .onRefresh()
            .subscribe {
                VelviRenSource.reload()
            }

        view
            .chooseVelviRenAdapter
            .multiSelectRelay
            .subscribe {
                // A Pair whose second value is true means selected. For example, (A,true),
                // (B,true), (A,false) leaves [B]; remove drops only the first equal item.
                if (it.second) chosenEverMinders.add(it.first)
                else chosenEverMinders.remove(it.first)
            }
            .addTo(compositeDisposable)

        // Everminders the caller already has are left out of the list
        VelviRenSource
            .newObservable
            .observeOn(AndroidSchedulers.mainThread())
            .lifecycle()
            .refresh(view)
            .map {
                // For example, with existing ["x"] and entries with ids x and y, only y is kept.
                // contains scans the whole list, so the work grows with entries times existing
                // ids.
                val list = arrayListOf<GetEverMinders.Response.VelviRen>()
                for (velviRen: GetEverMinders.Response.VelviRen in it) {
                    if (existingEverMinders.contains(velviRen.everminderid).not()) list.add(velviRen)
                }
                return@map list
            }
            .subscribe({
                view.showEverMinders(it)
            }, {
                log(it)
                // An error without a status or message is shown by its type.
                view.showMsgErrorLoadingEverMinders(it.status ?: it.toString())
            })
            .addTo(compositeDisposable)
    }
}
