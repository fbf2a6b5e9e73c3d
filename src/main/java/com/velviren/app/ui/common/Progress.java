/*
 * Lets a view switch a progress indicator on or off with one flag.
 */
package com.velviren.app.ui.common;

public interface Progress {
    void showProgress(boolean show);
}
