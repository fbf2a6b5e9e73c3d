/*
 * Base for registration pager pages: it emits viewReady once the view is created, and gives
 * subclasses the host activity and a guard on the current tab.
 */
package com.velviren.app.ui.registration.base

import android.os.Bundle
import android.view.View
import com.velviren.app.base.BaseFragment
import com.velviren.app.ui.registration.RegistrationActivity
import com.velviren.app.ui.registration.RegistrationContract
import com.velviren.app.ui.registration.view.pager.RegistrationPagerAdapter
import com.jakewharton.rxrelay2.PublishRelay

abstract class RegistrationBaseFragment : BaseFragment(),
    RegistrationContract.BaseRegistrationView {

    abstract val title: String

    override val viewReady = PublishRelay.create<Unit>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewReady.accept(Unit)
    }

    protected val registrationActivity: RegistrationActivity
        get() = activity as RegistrationActivity

    protected fun checkPage(tab: RegistrationPagerAdapter.Tab) {
        // Throws IllegalStateException unless the pager shows this tab, so each Tab's ordinal must
        // equal its page position.
        check(registrationActivity.registrationView.pager.currentItem == tab.ordinal)
    }
}
