/*
 * ButterKnife binding that fills the fragment's error text and recycler view fields from the
 * inflated view, failing if either id is missing, and sets both back to null on unbind.
 */
package com.lorronia.stickermaker.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorronia.stickermaker.R;
import com.lorronia.stickermaker.utils.view.CustomRecyclerView;

public class DefaultStickerFragment_ViewBinding implements Unbinder {
  private DefaultStickerFragment target;

  @UiThread
  public DefaultStickerFragment_ViewBinding(DefaultStickerFragment target, View source) {
    this.target = target;

    target.errorMessage = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'errorMessage'", TextView.class);
    target.packRecyclerView = Utils.findRequiredViewAsType(source, R.id.packRecyclerView, "field 'packRecyclerView'", CustomRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DefaultStickerFragment target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.errorMessage = null;
    target.packRecyclerView = null;
  }
}
