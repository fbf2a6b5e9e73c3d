/*
 * Marker subtype of BasePresenter adding no methods; only onDestroy is required.
 */
package com.velviren.app.ui.common;

public interface DataLoader extends BasePresenter {
}
