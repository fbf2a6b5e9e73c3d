package com.velviren.app.ui.velviren.everminders;

import com.velviren.app.network.reqres.velviren.GetEverMinders;
import com.velviren.app.ui.common.Refreshable;

import java.util.List;

/**
 * The view displays the velviren list taken from the GetEverMinders response.
 */
public class EverMindersMvpContract {

    public interface View extends Refreshable {
        void showEverMinders(List<GetEverMinders.Response.VelviRen> everMinders);
    }
}
