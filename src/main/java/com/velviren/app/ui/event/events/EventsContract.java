/*
 * The events view needs only refresh behaviour from Refreshable; no presenter is declared.
 */
package com.velviren.app.ui.event.events;

import com.velviren.app.ui.common.Refreshable;

public class EventsContract {

    public interface View extends Refreshable {
    }
}
