/*
 * Base fragment holding a search-focus relay that starts false, plus overridable no-op resume and
 * pause hooks.
 */
package com.velviren.app.ui.main.view

import com.velviren.app.base.BaseFragment
import com.jakewharton.rxrelay2.BehaviorRelay

abstract class FragmentLifecycle : BaseFragment() {

    val searchFocusChanges: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    open fun onFragmentResume() {}

    open fun onFragmentPause() {}
}
