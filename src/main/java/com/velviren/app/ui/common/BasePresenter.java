/*
 * Base presenter contract with a single onDestroy teardown callback.
 */
package com.velviren.app.ui.common;

public interface BasePresenter {
    void onDestroy();
}
