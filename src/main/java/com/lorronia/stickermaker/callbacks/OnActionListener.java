/*
 * Listener with one no-argument method, markActivityStarted, returning nothing.
 */
package com.lorronia.stickermaker.callbacks;

public interface OnActionListener {
    void markActivityStarted();
}
