/*
 * Binds MainActivity's toolbar, ad slot, buttons, pager, tabs and loading card from the inflated
 * layout. Taps on the ivEnd, ads and rate icons all go to the single onViewClicked(View), which
 * receives the tapped view and switches on its id. The two buttons are stored as fields only and
 * get no listener here. unbind clears every field and listener once; a second call throws because
 * the target reference is already gone.
 */
package com.lorronia.stickermaker.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorronia.stickermaker.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * The three clickable views are kept apart from the activity fields so that unbind can still
   * remove their listeners after those fields are nulled.
   */
  private View ivEndView;

  private View ivAdsView;

  private View ivRateAppView;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
    // Fetched as a plain View and then cast, because the same view is stored in ivEnd and also
    // given the click listener; the description names both uses in the error raised if the id is
    // missing.
    view = Utils.findRequiredView(source, R.id.ivEnd, "field 'ivEnd' and method 'onViewClicked'");
    target.ivEnd = Utils.castView(view, R.id.ivEnd, "field 'ivEnd'", AppCompatImageView.class);
    ivEndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view on, and the activity uses it to tell the three icons apart.
        target.onViewClicked(p0);
      }
    });
    target.flNativeAd = Utils.findRequiredViewAsType(source, R.id.flNativeAd, "field 'flNativeAd'", FrameLayout.class);
    target.btnStickers = Utils.findRequiredViewAsType(source, R.id.btnStickers, "field 'btnStickers'", AppCompatButton.class);
    target.btnMyStickers = Utils.findRequiredViewAsType(source, R.id.btnMyStickers, "field 'btnMyStickers'", AppCompatButton.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    // The loading card is required as well, so a layout without it fails here at bind time.
    target.loadingIndicator = Utils.findRequiredViewAsType(source, R.id.loadingIndicator, "field 'loadingIndicator'", CardView.class);
    view = Utils.findRequiredView(source, R.id.ivAds, "field 'ivAds' and method 'onViewClicked'");
    target.ivAds = Utils.castView(view, R.id.ivAds, "field 'ivAds'", AppCompatImageView.class);
    ivAdsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRateApp, "field 'ivRateApp' and method 'onViewClicked'");
    target.ivRateApp = Utils.castView(view, R.id.ivRateApp, "field 'ivRateApp'", AppCompatImageView.class);
    ivRateAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind call throw instead of running twice.
    this.target = null;

    target.tvToolbarTitle = null;
    target.ivEnd = null;
    target.flNativeAd = null;
    target.btnStickers = null;
    target.btnMyStickers = null;
    target.viewPager = null;
    target.tabs = null;
    target.loadingIndicator = null;
    target.ivAds = null;
    target.ivRateApp = null;

    // The listeners capture the activity, so removing them from the saved views stops those views
    // from holding it after unbinding.
    ivEndView.setOnClickListener(null);
    ivEndView = null;
    ivAdsView.setOnClickListener(null);
    ivAdsView = null;
    ivRateAppView.setOnClickListener(null);
    ivRateAppView = null;
  }
}
