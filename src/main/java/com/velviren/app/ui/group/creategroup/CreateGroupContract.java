package com.velviren.app.ui.group.creategroup;

import com.velviren.app.ui.common.Progress;

import io.reactivex.Observable;

import java.util.List;

import kotlin.Unit;

public interface CreateGroupContract {

    /**
     * The selected velviren ids arrive as lists, and the group name arrives as typed text.
     */
    interface View extends Progress {
        Observable<List<String>> selectedVelviRenIdObs();

        Observable<CharSequence> typeGroupNameObs();

        Observable<Unit> doneClickObs();

        Observable<Unit> cancelClickObs();

        void showMsgGroupNameNotValid(String msg);

        void showMsgGroupCreated();

        boolean showMsgErrorCreateGroup(Throwable throwable);
    }

    /**
     * goBackGroupAdded returns after a group is created, while goBack returns without one.
     */
    interface Screen {

        void goBackGroupAdded();

        void goBack();
    }
}
