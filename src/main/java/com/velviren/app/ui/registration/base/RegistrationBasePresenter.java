/*
 * Base for registration presenters: it defers each subclass's wiring until the view signals it is
 * ready, and holds subscriptions in one CompositeDisposable so onDestroy releases them together.
 */
package com.velviren.app.ui.registration.base;

import android.support.annotation.NonNull;

import com.velviren.app.ui.registration.RegistrationContract;

import io.reactivex.disposables.CompositeDisposable;

public abstract class RegistrationBasePresenter {
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();

    protected RegistrationBasePresenter(@NonNull RegistrationContract.BaseRegistrationView view) {
        compositeDisposable.add(view.getViewReady()
                .subscribe(unit -> initReactions()));
    }

    protected abstract void initReactions();

    /**
     * A disposed CompositeDisposable also disposes anything added to it later, so a presenter
     * can't be reused after this call.
     */
    public void onDestroy() {
        compositeDisposable.dispose();
    }
}
