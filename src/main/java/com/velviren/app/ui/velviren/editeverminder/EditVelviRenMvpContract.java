/*
 * Contract for editing a velviren: the View streams typed names, phone, country-code choices and
 * done and back clicks, shows current values and a title, reports an invalid phone or missing
 * internet, and finishes with an edit result.
 */
package com.velviren.app.ui.velviren.editeverminder;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.velviren.app.countrycode.CountryCode;
import com.velviren.app.ui.common.Progress;

import io.reactivex.Observable;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public interface EditVelviRenMvpContract {

    interface View extends Progress {

        Observable<String> typeFirstName();

        Observable<String> typeLastName();

        Observable<String> typePhone();

        Observable<CountryCode> ccodeSelect();

        Observable<Unit> done();

        Observable<Unit> back();

        void finish();

        void showFirstName(String firstName);

        void showLastName(String lastName);

        /**
         * Phone and country code are declared non-null, unlike the name setters.
         */
        void showPhone(@NonNull String phone);

        void showCountryCode(@NonNull String ccode);

        void showTitle(String title);

        void showPhoneIsNotValid();

        /**
         * isOk reports whether the server accepted the edit; invited is false only when the
         * invitation was put off until later.
         */
        void finishVelviRenEdited(boolean isOk, boolean invited);

        void noInternetNotify();

        /**
         * Marked with the JetBrains NotNull annotation, while the other parameters here use the
         * Android NonNull one.
         */
        @NotNull Activity getActivity();
    }
}
