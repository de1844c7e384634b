/*
 * ButterKnife binding that looks up MyStickersFragment's empty-state layout, error text, recycler
 * view and add button from the inflated view and routes the button's clicks to onViewClicked. Each
 * lookup fails if its id is missing. unbind nulls every field and detaches the click listener, and
 * may run only once.
 */
package com.lorronia.stickermaker.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorronia.stickermaker.R;
import com.lorronia.stickermaker.utils.view.CustomRecyclerView;

public class MyStickersFragment_ViewBinding implements Unbinder {
  private MyStickersFragment target;

  private View fabAddStickerPackView;

  @UiThread
  public MyStickersFragment_ViewBinding(final MyStickersFragment target, View source) {
    this.target = target;

    View view;
    target.llEmptyViewMain = Utils.findRequiredViewAsType(source, R.id.llEmptyViewMain, "field 'llEmptyViewMain'", LinearLayout.class);
    target.errorMessage = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'errorMessage'", TextView.class);
    target.packRecyclerView = Utils.findRequiredViewAsType(source, R.id.packRecyclerView, "field 'packRecyclerView'", CustomRecyclerView.class);
    // One lookup serves both the field and the click handler, so the description names both uses
    // in any missing-view error.
    view = Utils.findRequiredView(source, R.id.fabAddStickerPack, "field 'fabAddStickerPack' and method 'onViewClicked'");
    target.fabAddStickerPack = Utils.castView(view, R.id.fabAddStickerPack, "field 'fabAddStickerPack'", FloatingActionButton.class);
    // Kept so unbind can still reach the button to remove its listener after the field has been
    // nulled.
    fabAddStickerPackView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a rapid
    // double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyStickersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llEmptyViewMain = null;
    target.errorMessage = null;
    target.packRecyclerView = null;
    target.fabAddStickerPack = null;

    // Removing the listener stops later clicks on the view from reaching a fragment whose fields
    // are already null.
    fabAddStickerPackView.setOnClickListener(null);
    fabAddStickerPackView = null;
  }
}
