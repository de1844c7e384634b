/*
 * Connects StickerEditorActivity's view fields to the views in its layout and sends four clicks to
 * its onViewClicked, in the shape ButterKnife uses for a binding. The constructor fills every
 * field from the source view and throws if an id is missing or has the wrong type. unbind reverses
 * this exactly once, clearing the activity's fields and the four click listeners. The clickable
 * views are also kept in this object's own fields, so their listeners can still be detached after
 * the activity's fields are nulled.
 */
package com.lorronia.stickermaker.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorronia.stickermaker.R;
import com.lorronia.stickermaker.utils.view.SelectView;

public class StickerEditorActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by the first unbind; a null value marks the binding as
   * already released.
   */
  private StickerEditorActivity target;

  /**
   * Holds the same view as target.tvDoneRotation; the other three ...View fields do the same for
   * their views, so this object owns the references it needs to detach listeners.
   */
  private View tvDoneRotationView;

  private View rlRotateViewView;

  private View rlGalleryView;

  private View rlCameraView;

  @UiThread
  public StickerEditorActivity_ViewBinding(final StickerEditorActivity target, View source) {
    this.target = target;

    // One scratch variable is reused for every clickable view: the view is found, cast into the
    // activity's field, saved here and then given its listener.
    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field when the id is absent
    // from the layout or the view is not of the given class.
    target.llCameraGalleryLayout = Utils.findRequiredViewAsType(source, R.id.llCameraGalleryLayout, "field 'llCameraGalleryLayout'", LinearLayout.class);
    target.editorView = Utils.findRequiredViewAsType(source, R.id.editorView, "field 'editorView'", SelectView.class);
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", AppCompatImageView.class);
    target.rlImage = Utils.findRequiredViewAsType(source, R.id.rlImage, "field 'rlImage'", RelativeLayout.class);
    target.loadingIndicator = Utils.findRequiredViewAsType(source, R.id.loadingIndicator, "field 'loadingIndicator'", CardView.class);
    target.ivRotate = Utils.findRequiredViewAsType(source, R.id.ivRotate, "field 'ivRotate'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.tvDoneRotation, "field 'tvDoneRotation' and method 'onViewClicked'");
    target.tvDoneRotation = Utils.castView(view, R.id.tvDoneRotation, "field 'tvDoneRotation'", AppCompatTextView.class);
    tvDoneRotationView = view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread has finished with
    // the previous one, so a quick double tap runs onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four listeners call the same onViewClicked and pass the clicked view, which is what
        // lets the activity tell them apart.
        target.onViewClicked(p0);
      }
    });
    // rlRotate is only bound, with no listener, unlike rlRotateView just below.
    target.rlRotate = Utils.findRequiredViewAsType(source, R.id.rlRotate, "field 'rlRotate'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rlRotateView, "field 'rlRotateView' and method 'onViewClicked'");
    target.rlRotateView = Utils.castView(view, R.id.rlRotateView, "field 'rlRotateView'", RelativeLayout.class);
    rlRotateViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // rlCamera and rlGallery are wired here in this order but released gallery first; each view is
    // independent, so the order makes no difference.
    view = Utils.findRequiredView(source, R.id.rlCamera, "field 'rlCamera' and method 'onViewClicked'");
    target.rlCamera = Utils.castView(view, R.id.rlCamera, "field 'rlCamera'", RelativeLayout.class);
    rlCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlGallery, "field 'rlGallery' and method 'onViewClicked'");
    target.rlGallery = Utils.castView(view, R.id.rlGallery, "field 'rlGallery'", RelativeLayout.class);
    rlGalleryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", AppCompatImageView.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.saveButton, "field 'saveButton'", AppCompatButton.class);
    target.resetButton = Utils.findRequiredViewAsType(source, R.id.resetButton, "field 'resetButton'", AppCompatButton.class);
    target.previewFrame = Utils.findRequiredViewAsType(source, R.id.previewFrame, "field 'previewFrame'", RelativeLayout.class);
    target.flNativeAd = Utils.findRequiredViewAsType(source, R.id.flNativeAd, "field 'flNativeAd'", FrameLayout.class);
    target.tvRotate = Utils.findRequiredViewAsType(source, R.id.tvRotate, "field 'tvRotate'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerEditorActivity target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the check above trips on every later call.
    this.target = null;

    target.llCameraGalleryLayout = null;
    target.editorView = null;
    target.ivImage = null;
    target.rlImage = null;
    target.loadingIndicator = null;
    target.ivRotate = null;
    target.tvDoneRotation = null;
    target.rlRotate = null;
    target.rlRotateView = null;
    target.rlCamera = null;
    target.rlGallery = null;
    target.preview = null;
    target.saveButton = null;
    target.resetButton = null;
    target.previewFrame = null;
    target.flNativeAd = null;
    target.tvRotate = null;

    // Listeners are detached through the saved views and not through target, because the target
    // fields were set to null just above.
    tvDoneRotationView.setOnClickListener(null);
    tvDoneRotationView = null;
    rlRotateViewView.setOnClickListener(null);
    rlRotateViewView = null;
    rlGalleryView.setOnClickListener(null);
    rlGalleryView = null;
    rlCameraView.setOnClickListener(null);
    rlCameraView = null;
  }
}
