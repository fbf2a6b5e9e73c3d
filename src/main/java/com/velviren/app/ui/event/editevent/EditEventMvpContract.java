/*
 * Edit-event view contract exposing done clicks and a data-validity stream as observables, the
 * CreateEventMiddleView that holds the form, enabling and disabling of the done button, and three
 * endings: edited, no action, or a no-internet notice.
 */
package com.velviren.app.ui.event.editevent;

import com.velviren.app.ui.common.Progress;
import com.velviren.app.ui.event.createevent.view.middleview.CreateEventMiddleView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface EditEventMvpContract {

    interface View extends Progress {
        void enableDoneBtn();

        void disableDoneBtn();

        void noInternetNotify();

        void finishEventEdited();

        void finishNoAction();

        CreateEventMiddleView getMiddleView();

        Observable<Unit> done();

        Observable<Boolean> isDataValidObs();
    }
}
