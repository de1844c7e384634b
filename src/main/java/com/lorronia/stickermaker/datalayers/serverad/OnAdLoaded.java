/*
 * Callback that passes one boolean flag to its implementer through adLoad.
 */
package com.lorronia.stickermaker.datalayers.serverad;

public interface OnAdLoaded {
    void adLoad(boolean isLoaded);
}
