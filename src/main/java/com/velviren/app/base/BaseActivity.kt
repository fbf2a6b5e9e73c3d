/*
 * Base activity that logs each lifecycle callback to MyCrashlytics, turns off autofill for the
 * whole window, and hides the keyboard when a tap lands outside the focused text field. It also
 * sends the Firebase instance token when the app returns to the foreground with a logged-in user.
 * A process-wide counter of started activities detects that return, so the increment in onStart
 * and the decrement in onStop must stay paired.
 */
package com.velviren.app.base

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.velviren.app.MyCrashlytics
import com.velviren.app.UserManager
import com.velviren.app.ui.registration.RegistrationNetworkHelper
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.disposables.CompositeDisposable
import kotlin.Unit

abstract class BaseActivity : AppCompatActivity() {
    companion object {
        /**
         * Shared by every subclass. Android starts the next activity before stopping the previous
         * one, so switching from A to B goes 1, 2, 1, and only a start from 0 sends the token.
         */
        private var startedActivities = 0
    }

    val createDisposable = CompositeDisposable()
    val resumes = PublishRelay.create<Unit>()

    @TargetApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        MyCrashlytics.logMethod(this)

        super.onCreate(savedInstanceState)

        // importantForAutofill exists only from API 26, so older devices stop here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
    }

    override fun onStart() {
        MyCrashlytics.logMethod(this)

        super.onStart()

        startedActivities++

        if (startedActivities == 1 && UserManager.isUserLogin()) sendToken()
    }

    /**
     * Returns the Task so callers can attach more listeners; the token is sent only on success.
     */
    fun sendToken(): Task<InstanceIdResult> = FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener {
        val refreshToken = it.token
        RegistrationNetworkHelper.sendToken(refreshToken)
    }

    override fun onResume() {
        MyCrashlytics.logMethod(this)

        super.onResume()

        resumes.accept(Unit)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus

            if (view is EditText) {
                val outRect = Rect()
                view.getGlobalVisibleRect(outRect)
                // Touches inside the field leave focus and keyboard alone, and the event reaches
                // super either way.
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    view.clearFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
        }

        return super.dispatchTouchEvent(event)
    }

    override fun onPause() {
        MyCrashlytics.logMethod(this)

        super.onPause()
    }

    override fun onStop() {
        MyCrashlytics.logMethod(this)

        startedActivities--

        super.onStop()
    }

    override fun onDestroy() {
        MyCrashlytics.logMethod(this)

        createDisposable.dispose()

        super.onDestroy()
    }
}
