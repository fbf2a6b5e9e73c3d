/*
 * Sends the request that removes a user's admin role in one group and reports the outcome to the
 * view. The init block subscribes to the view's cancel and remove streams, so each remove click
 * starts a new repository request. That request is wrapped with lifecycle and progress handling.
 */
package com.velviren.app.ui.group.removeadmin

import com.velviren.app.base.BasePresenter
import com.velviren.app.data.VelviRenRepositoryGroupImpl
import com.velviren.app.network.reqres.group.EditGroupAdmin
import com.velviren.app.ui.sources.SourceUtils
import com.velviren.app.util.log
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class RemoveAdminPresenter(
    private val groupId: String,
    private val userId: Int,
    private val view: RemoveAdminMvpContract.View
) : BasePresenter(), RemoveAdminMvpContract.Presenter {
    override fun onRemove(o: Any) {
        VelviRenRepositoryGroupImpl.removeGroupAdmin(groupId, userId)
            .lifecycle()
            .progress(view)
            .subscribe(object : SingleObserver<EditGroupAdmin.Response> {
                override fun onSubscribe(d: Disposable) {}
                override fun onSuccess(response: EditGroupAdmin.Response) {
                    // Reloads the affected user before the screen closes with a success result.
                    SourceUtils.reloadUser(userId)
                    view.finishRemoved()
                }

                override fun onError(e: Throwable) {
                    log(e)
                    // An unresolvable host is treated as having no connection
                    if (e.message != null && e.message!!.contains("Unable to resolve host \"api.example\": No address associated with hostname")) {
                        // Only this host-resolution message counts as having no internet. Every
                        // other error closes the screen unchanged.
                        view.finishNotRemoved(true)
                    } else {
                        view.finishNotRemoved(false)
                    }
                }
            })
    }

    override fun onCancel(o: Any) {
        view.finishNotRemoved(false)
    }

    init {
        // Subscribing at construction needs the view's buttons to exist already.
        view.cancel().subscribe { o: Unit -> this.onCancel(o) }
        view.remove().subscribe { o: Unit -> this.onRemove(o) }
    }
}
