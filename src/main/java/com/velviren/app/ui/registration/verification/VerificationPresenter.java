/*
 * Checks verification codes as the user types and reports results both to the view and to two
 * public PublishSubjects. A code that passes ValidationUtil marks the view valid and is emitted on
 * verificationObs. Resend taps are shown on the view and re-emitted on resendObs. The flow calls
 * verificationCodeNotCorrect, showTimeout and setVerificationCode to push outcomes back to the
 * view.
 */
package com.velviren.app.ui.registration.verification;

import android.support.annotation.NonNull;

import com.velviren.app.ui.registration.RegistrationContract;
import com.velviren.app.ui.registration.base.RegistrationBasePresenter;
import com.velviren.app.util.ValidationUtil;

import io.reactivex.subjects.PublishSubject;

public class VerificationPresenter extends RegistrationBasePresenter {

    /**
     * Callers subscribe to these subjects directly; being PublishSubjects, they drop items sent
     * before a subscription exists.
     */
    public final PublishSubject<String> verificationObs = PublishSubject.create();
    public final PublishSubject<Object> resendObs = PublishSubject.create();
    private final RegistrationContract.VerificationView view;

    public VerificationPresenter(@NonNull RegistrationContract.VerificationView view) {
        super(view);
        this.view = view;
    }

    /**
     * Called after a rejected code: shows the error, offers resend, and clears the field so the
     * next entry starts empty.
     */
    public void verificationCodeNotCorrect() {
        view.showVerificationCodeNotValid();
        view.showResendButton();
        view.clearVerificationCode();
    }

    @Override
    protected void initReactions() {
        // Each emitted input is validated in full; only valid codes reach verificationObs, while
        // invalid ones just set the view's valid flag to false.
        view.userActionTypeVerificationCode().subscribe(s -> {
            if (ValidationUtil.INSTANCE.isVerificationCodeValid(s)) {
                view.setValid(true);
                verificationObs.onNext(s.toString());
            } else {
                view.setValid(false);
            }
        });

        view.userActionResend()
                .subscribe(
                        o -> {
                            view.showVerificationCodeResend();
                            resendObs.onNext(o);
                        });
    }

    public void showTimeout() {
        view.showTimeout();
        view.showResendButton();
    }

    public void setVerificationCode(String verificationCode) {
        view.setVerificationCode(verificationCode);
    }
}
