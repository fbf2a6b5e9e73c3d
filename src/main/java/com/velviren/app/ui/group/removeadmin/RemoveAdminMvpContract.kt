/*
 * Splits the remove-admin screen into a View, which supplies button clicks, progress and the
 * finishing outcomes, and a Presenter, which reacts to those clicks.
 */
package com.velviren.app.ui.group.removeadmin

import com.velviren.app.ui.common.BasePresenter
import com.velviren.app.ui.common.Progress
import io.reactivex.Observable

interface RemoveAdminMvpContract {
    interface View : Progress {
        fun remove(): Observable<Unit>
        fun cancel(): Observable<Unit>
        fun finishNotRemoved(noInternet: Boolean)
        fun finishRemoved()
    }

    interface Presenter : BasePresenter {
        fun onRemove(o: Any)
        fun onCancel(o: Any)
    }
}
