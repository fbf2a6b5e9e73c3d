/*
 * The groups view adds nothing beyond Refreshable's refresh trigger and refreshing state.
 */
package com.velviren.app.ui.group.groups;

import com.velviren.app.ui.common.Refreshable;

public class GroupsMvpContract {

    public interface View extends Refreshable{
    }
}
