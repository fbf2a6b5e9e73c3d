/*
 * Contract for the create-velviren screen. The View exposes typed names and phone, country-code
 * and date selections, and done and back clicks as observables, and accepts show calls that push
 * values and a title or error back into the form. The Presenter adds nothing beyond onDestroy.
 */
package com.velviren.app.ui.velviren.createeverminder;

import com.velviren.app.countrycode.CountryCode;
import com.velviren.app.ui.common.BasePresenter;
import com.velviren.app.ui.common.Progress;
import com.velviren.app.ui.event.createevent.view.middleview.model.OptionalYearDate;

import io.reactivex.Observable;

import kotlin.Unit;

public interface CreateVelviRenMvpContract {

    interface View extends Progress {

        Observable<String> typeFirstName();

        Observable<String> typeLastName();

        Observable<String> typePhone();

        Observable<CountryCode> ccodeSelect();

        Observable<Unit> done();

        Observable<Unit> back();

        Observable<OptionalYearDate> dateSelect();

        void finish();

        void closeView();

        void noInternetNotify();

        void showFirstName(String firstName);

        void showLastName(String lastName);

        void showPhone(String phone);

        void showCountryCode(String ccode);

        /**
         * Takes the year, month and day as separate strings rather than a date object.
         */
        void setDate(String year, String month, String day);

        void showTitle(String title);

        void showErrorMessage(String errorMessage);
    }

    interface Presenter extends BasePresenter {

    }
}
