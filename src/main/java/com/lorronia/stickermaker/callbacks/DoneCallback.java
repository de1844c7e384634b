/*
 * Single-method callback with no arguments, signalling that something has completed.
 */
package com.lorronia.stickermaker.callbacks;

public interface DoneCallback {
    public void onDone();
}
