/*
 * Runs the registration verification page. A button starts the registration flow, and the view
 * methods let the presenter read the typed code and resend clicks, fill in a code, enable the
 * button and switch between the instruction text, the error messages and the resend button.
 * Several presenter-facing actions first run checkPage, which checks the page against the
 * verification tab and requires the personal data and birthday to be set. The view methods reach
 * their widgets through view!!, so they must run only while the fragment has a view.
 */
package com.velviren.app.ui.registration.verification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.velviren.app.R
import com.velviren.app.ui.registration.base.RegistrationBaseFragment
import com.velviren.app.ui.registration.view.pager.RegistrationPagerAdapter
import com.velviren.app.ui.registration.RegistrationContract
import com.velviren.app.util.loggedClicks
import com.jakewharton.rxbinding2.InitialValueObservable
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo

class VerificationBaseFragment : RegistrationBaseFragment(),
    RegistrationContract.VerificationView {

    override val title: String
        get() = "Verification"


    // Makes sure the verification page is current and the earlier steps supplied their data
    private fun checkPage() {
        checkPage(RegistrationPagerAdapter.Tab.VERIFICATION)
        val presenter = registrationActivity.registrationPresenter
        // checkNotNull throws IllegalStateException when either value is null, which stops
        // whatever called checkPage.
        checkNotNull(presenter.registrationNetworkHelper.personalData)
        checkNotNull(presenter.registrationNetworkHelper.birthday)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.registration_verification_view_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clicks are tied to viewCreatedDisposable. checkPage runs before the flow starts, so the
        // flow is not started when a check throws.
        this.view!!.findViewById<TextView>(R.id.registrationVerificationButton).apply {
            loggedClicks().subscribe {
                checkPage()
                registrationActivity.registrationPresenter.startRegistrationFlow()
            }.addTo(viewCreatedDisposable)
        }

    }

    /**
     * Hidden again by showVerificationCodeResend.
     */
    override fun showResendButton() {
        var btnResend: TextView = view!!.findViewById(R.id.btnResend)
        btnResend.visibility = View.VISIBLE
    }

    override fun clearVerificationCode() {
        view!!.findViewById<EditText>(R.id.edtVerificationCode).setText("")
    }

    /**
     * Hides the instruction text and shows the wrong-code message in the same error line that
     * showTimeout reuses.
     */
    override fun showVerificationCodeNotValid() {

        var screenText: TextView = view!!.findViewById(R.id.tvVerificationScreenText)
        screenText.visibility = View.GONE

        var wrongText: TextView = view!!.findViewById(R.id.wrongTextCodeTv)
        wrongText.visibility = View.VISIBLE
        wrongText.text = getString(R.string.wrong_code_text)
    }

    override fun showTimeout() {
        checkPage()
        var screenText: TextView = view!!.findViewById(R.id.tvVerificationScreenText)
        screenText.visibility = View.GONE

        var wrongText: TextView = view!!.findViewById(R.id.wrongTextCodeTv)
        wrongText.visibility = View.VISIBLE
        wrongText.text = getString(R.string.timeout_code_text)
    }

    /**
     * Undoes the error layout: the instruction text comes back, and the error line and resend
     * button are hidden.
     */
    override fun showVerificationCodeResend() {
        checkPage()
        // A text toast has no view from API 30 (the system draws it), so the larger text size
        // applies only where the toast still has its LinearLayout with the message text first.
        var toast = Toast.makeText(context, R.string.verification_code_resend, Toast.LENGTH_SHORT)
        ((toast.view as LinearLayout?)?.getChildAt(0) as TextView?)?.textSize = 20F
        toast.show()

        var screenText: TextView = view!!.findViewById(R.id.tvVerificationScreenText)
        screenText.visibility = View.VISIBLE

        var wrongText: TextView = view!!.findViewById(R.id.wrongTextCodeTv)
        wrongText.visibility = View.GONE

        var btnResend: TextView = view!!.findViewById(R.id.btnResend)
        btnResend.visibility = View.GONE
    }


    /**
     * An InitialValueObservable emits the current text on subscribe, then each change.
     */
    override fun userActionTypeVerificationCode(): InitialValueObservable<CharSequence>
      = RxTextView.textChanges(view!!.findViewById<EditText>(R.id.edtVerificationCode))

    /**
     * Each click passes checkPage before it reaches the subscriber.
     */
    override fun userActionResend(): Observable<Unit>
        = view!!.findViewById<TextView>(R.id.btnResend).loggedClicks().doOnNext { checkPage() }

    /**
     * setText fires the text-change observable, so the presenter receives this code just like
     * typed input.
     */
    override fun setVerificationCode(code: String) {
        checkPage()
        view!!.findViewById<EditText>(R.id.edtVerificationCode).setText(code)
    }

    /**
     * Enables or disables the button that starts the registration flow.
     */
    override fun setValid(valid: Boolean) {
        view!!.findViewById<TextView>(R.id.registrationVerificationButton).isEnabled = valid
    }
}
