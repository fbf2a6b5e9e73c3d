/*
 * Runs the create-group screen: it stores the latest typed name and selected ids from the view's
 * streams and, on each Done click, validates the name before asking the repository to create the
 * group. One validation result per click is shared between two subscribers: a success branch that
 * calls the repository and a failure branch that shows the validation message. Repository outcomes
 * become Result values, so one failed request does not end the click stream. All subscriptions go
 * into the inherited compositeDisposable.
 */
package com.velviren.app.ui.group.creategroup

import android.widget.Toast
import com.velviren.app.App
import com.velviren.app.R
import com.velviren.app.base.BasePresenter
import com.velviren.app.data.VelviRenRepositoryGroupImpl
import com.velviren.app.ui.sources.GroupSource
import com.velviren.app.ui.sources.SourceUtils
import com.velviren.app.util.ValidationUtil
import com.velviren.app.util.log
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign

class CreateGroupPresenter(private val view: CreateGroupContract.View, private val screen: CreateGroupContract.Screen) : BasePresenter() {

    /**
     * Holds the latest text from typeGroupNameObs; it stays empty until that stream first emits.
     */
    private var name: String = ""
    /**
     * Replaced as a whole on each selection emission and sent with the create request.
     */
    private var ids: Set<String> = emptySet()

    init {
        compositeDisposable += view.typeGroupNameObs().subscribe { name = it.toString() }
        compositeDisposable += view.cancelClickObs().subscribe { screen.goBack() }

        // share() lets both filtered branches see the same validation result for one click, so the
        // name is checked once per click.
        view.doneClickObs()
                .map { checkGroupName(name) }
                .share().let {
                    it.filter { it is ValidationUtil.Result.Success }
                            .map { it as ValidationUtil.Result.Success }
                            .flatMapSingle {
                                VelviRenRepositoryGroupImpl.createGroup(it.name, emptyList(), ids)
                                        .map<Result> { Result.Success }
                                        .onErrorReturn { Result.Error(it) }
                                        .let { it.progress(view) }
                            }.subscribe {
                                when (it) {
                                    is CreateGroupPresenter.Result.Success -> {
                                        // The selected ids are reloaded because the new group now
                                        // includes them.
                                        SourceUtils.reloadEverMinders(ids)
                                        view.showMsgGroupCreated()
                                        screen.goBackGroupAdded()
                                    }
                                    is CreateGroupPresenter.Result.Error -> {
                                        log(it.throwable)
                                        val msg = it.throwable.message
                                        // With no message there is nothing to match, so a generic
                                        // toast is shown and the screen closes.
                                        if (msg == null) {
                                            Toast.makeText(App.instance, "Error creating group", Toast.LENGTH_SHORT).show()
                                            screen.goBack()
                                        } else {
                                            // These two server messages are handled with a toast
                                            // and the screen stays open so the name can be edited.
                                            if (msg.contains("groupname-min-3")) {
                                                Toast.makeText(App.instance, "The group name must have at least three letters.", Toast.LENGTH_SHORT).show()
                                            } else if (msg.contains("groupname-max-30")) {
                                                Toast.makeText(App.instance, "The group name cannot be longer than thirty letters.", Toast.LENGTH_SHORT).show()
                                            } else if (!view.showMsgErrorCreateGroup(it.throwable)) {
                                                screen.goBack()
                                            }
                                        }
                                    }
                                }
                            }.addTo(compositeDisposable)

                    // Validation failures never reach the repository; only the message is shown.
                    it.filter { it is ValidationUtil.Result.Error }
                            .map { it as ValidationUtil.Result.Error }
                            .subscribe {
                                view.showMsgGroupNameNotValid(it.message)
                            }
                            .addTo(compositeDisposable)
                }


        compositeDisposable += view.selectedVelviRenIdObs()
                .subscribe { ids = it.toSet() }
    }

    /**
     * Carries the create outcome as a value through flatMapSingle; Error keeps the throwable for
     * logging and message matching.
     */
    sealed class Result {
        class Error(val throwable: Throwable) : Result()
        object Success : Result()
    }

    companion object {
        // A valid name is still rejected when a cached group already uses it.
        fun checkGroupName(name: String): ValidationUtil.Result {
            var result = ValidationUtil.groupResult(name)
            if (result is ValidationUtil.Result.Success) {
                // A null cache makes the comparison not true, so a valid name passes when no
                // groups are cached.
                if (GroupSource.cachedValue?.any { it.groupname == name } == true) {
                    result = ValidationUtil.Result.Error(App.instance.getString(R.string.groupNameTaken))
                }
            }
            return result
        }
    }
}
