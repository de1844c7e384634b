/*
 * Single-method callback with no arguments, fired when an event occurs.
 */
package com.lorronia.stickermaker.callbacks;

public interface EventCallback {
    public void onEvent();
}
