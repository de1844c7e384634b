/*
 * Single-method callback that hands one boolean result to its implementer.
 */
package com.lorronia.stickermaker.callbacks;

public interface BooleanCallback {
    void onResult(boolean isTrue);
}
