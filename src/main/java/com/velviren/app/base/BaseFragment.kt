/*
 * Base fragment that logs lifecycle callbacks to MyCrashlytics and ties three disposable
 * containers to lifecycle scopes: startDisposable is cleared in onStop, viewCreatedDisposable in
 * onDestroyView, and createDisposable is disposed in onDestroy. Clearing keeps a container usable
 * for the next start or view, while the disposed one cancels anything added afterward, so each
 * subscription belongs in the container matching its scope.
 */
package com.velviren.app.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.velviren.app.MyCrashlytics
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment() {
    protected val createDisposable = CompositeDisposable()
    protected val viewCreatedDisposable = CompositeDisposable()

    protected val startDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        MyCrashlytics.logMethod(this)

        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        MyCrashlytics.logMethod(this)

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        MyCrashlytics.logMethod(this)

        super.onResume()
    }

    override fun onPause() {
        MyCrashlytics.logMethod(this)

        super.onPause()
    }

    override fun onStop() {
        MyCrashlytics.logMethod(this)

        startDisposable.clear()

        super.onStop()
    }

    override fun onDestroyView() {
        MyCrashlytics.logMethod(this)

        viewCreatedDisposable.clear()

        super.onDestroyView()
    }

    override fun onDestroy() {
        MyCrashlytics.logMethod(this)

        createDisposable.dispose()

        super.onDestroy()
    }
}
