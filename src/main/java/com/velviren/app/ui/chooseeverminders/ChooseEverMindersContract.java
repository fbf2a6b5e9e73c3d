/*
 * Groups the interfaces for picking velviren. The View shows a GetEverMinders velviren list or an
 * error text, supplies a Context, and exposes toolbar back and next clicks as observables, with
 * refresh state from Refreshable. The Presenter adds nothing beyond onDestroy, and Screen only
 * offers close.
 */
package com.velviren.app.ui.chooseeverminders;

import android.content.Context;

import com.velviren.app.network.reqres.velviren.GetEverMinders;
import com.velviren.app.ui.common.BasePresenter;
import com.velviren.app.ui.common.Refreshable;

import io.reactivex.Observable;

import java.util.List;

public class ChooseEverMindersContract {

    public interface View extends Refreshable {
        void showEverMinders(List<GetEverMinders.Response.VelviRen> everMinders);

        void showMsgErrorLoadingEverMinders(String msg);

        Context getContext();

        Observable<Object> userActionClickToolbarBack();

        Observable<Object> userActionClickToolbarNext();
    }

    public interface Presenter extends BasePresenter {
    }

    public interface Screen {
        void close();
    }
}
