/*
 * Callback that delivers a finished android.graphics.Path to its implementer.
 */
package com.lorronia.stickermaker.callbacks;

import android.graphics.Path;

public interface PathCallback {
    void onPathReady(Path path);
}
