/*
 * Callback receiving a container view and two TextInputEditText fields when a form is submitted.
 */
package com.lorronia.stickermaker.callbacks;

import android.support.design.widget.TextInputEditText;
import android.view.View;

public interface FormCallback {
    void onFormSubmit(View container, TextInputEditText stickerPackNameEdit, TextInputEditText publisherNameEdit);
}
