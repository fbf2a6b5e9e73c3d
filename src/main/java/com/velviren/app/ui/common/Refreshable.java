/*
 * Views expose a refresh-trigger stream of Kotlin Unit and accept the current refreshing state.
 */
package com.velviren.app.ui.common;

import io.reactivex.Observable;

import kotlin.Unit;

public interface Refreshable {
    void setRefreshing(boolean refreshing);

    Observable<Unit> onRefresh();
}
