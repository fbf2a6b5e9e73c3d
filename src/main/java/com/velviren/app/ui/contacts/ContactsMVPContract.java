/*
 * The contacts view combines refresh and progress behaviour with no extra methods; its presenter
 * is a DataLoader and needs only onDestroy.
 */
package com.velviren.app.ui.contacts;

import com.velviren.app.ui.common.DataLoader;
import com.velviren.app.ui.common.Progress;
import com.velviren.app.ui.common.Refreshable;

public class ContactsMVPContract {
    public interface View extends Refreshable, Progress {
    }

    public interface Presenter extends DataLoader {
    }
}
