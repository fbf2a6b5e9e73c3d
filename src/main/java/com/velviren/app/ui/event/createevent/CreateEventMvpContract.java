/*
 * The create-event view only toggles progress; the Screen either goes back plainly or goes back
 * carrying the created event's AddEventData.
 */
package com.velviren.app.ui.event.createevent;

import com.velviren.app.ui.common.Progress;
import com.velviren.app.ui.event.createevent.view.middleview.model.AddEventData;

public interface CreateEventMvpContract {

    interface View extends Progress {

    }

    interface Screen {
        void goBack();
        void goBackEventCreated(AddEventData addEventData);
    }
}
