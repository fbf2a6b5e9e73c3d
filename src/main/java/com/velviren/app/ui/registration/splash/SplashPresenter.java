/*
 * Forwards the splash view's get-started taps through a PublishSubject, so the registration flow
 * can subscribe to delegateGetStarted without touching the view.
 */
package com.velviren.app.ui.registration.splash;

import android.support.annotation.NonNull;

import com.velviren.app.ui.registration.RegistrationContract;
import com.velviren.app.ui.registration.base.RegistrationBasePresenter;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class SplashPresenter extends RegistrationBasePresenter {

    private final RegistrationContract.SplashView splashView;
    private final PublishSubject<Object> delegateGetStarted;

    public SplashPresenter(@NonNull RegistrationContract.SplashView splashView) {
        super(splashView);
        this.splashView = splashView;
        // A PublishSubject replays nothing, so taps emitted before anyone subscribes to
        // delegateGetStarted are lost.
        delegateGetStarted = PublishSubject.create();
    }

    public Observable<Object> delegateGetStarted() {
        return delegateGetStarted;
    }

    @Override
    protected void initReactions() {
        // Added to the base composite so that onDestroy stops the forwarding.
        compositeDisposable.add(splashView.userActionGetStarted()
                .subscribe(delegateGetStarted::onNext));
    }
}
