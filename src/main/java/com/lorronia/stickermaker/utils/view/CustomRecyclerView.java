/*
 * A RecyclerView that builds its layout manager from XML attributes and swaps itself with an
 * empty-state view when its adapter has no items. The layout manager is chosen once, in the
 * attribute constructor. setAdapter moves one shared data observer from the old adapter to the new
 * one. The observer's callbacks, setAdapter and setEmptyView all call updateEmptyState, which sets
 * the visibility of the list and the empty view. It then fills the empty view's title,
 * description, image, button and progress bar from the fields that setEmptyState stored.
 */
package com.lorronia.stickermaker.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorronia.stickermaker.R;

public class CustomRecyclerView extends RecyclerView {

    /**
     * placeholderView, when non-null, is always shown in the opposite state to the empty view.
     */
    private View emptyView, placeholderView;
    /**
     * Content kept by setEmptyState and reapplied on every updateEmptyViews; an empty string hides
     * the matching child.
     */
    private String emptyTitle, emptyDescription, emptyButtonText;
    /**
     * Only ids above 0 show the image; 0 hides it.
     */
    private int emptyImageResId;
    private boolean showProgress;
    private Context context;
    /**
     * Looked up again from emptyView on each updateEmptyViews call.
     */
    AppCompatButton emptyButton;
    View.OnClickListener emptyClickListener;

    /**
     * No layout manager is set here, so a caller must set one before items can be laid out.
     */
    public CustomRecyclerView(Context context) {
        super(context);
        this.context = context;
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initLayoutManager(context, attrs);
    }

    private void initLayoutManager(Context context, AttributeSet attrs) {
        // The span count defaults to 3, the direction and the layout type to 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomRecyclerView);
        int layoutDirection = a.getInt(R.styleable.CustomRecyclerView_crvDirection, 0);
        int layoutType = a.getInt(R.styleable.CustomRecyclerView_crvLayoutType, 0);
        int spanCount = a.getInt(R.styleable.CustomRecyclerView_crvSpanCount, 3);

        // In layout-editor previews this returns before any layout manager is built.
        if (isInEditMode()) {
            return;
        }

        int orientation;
        // Direction 0 is vertical and 1 is horizontal; any other value falls back to vertical.
        switch (layoutDirection) {
            case 0:
                orientation = LinearLayoutManager.VERTICAL;
                break;

            case 1:
                orientation = LinearLayoutManager.HORIZONTAL;
                break;

            default:
                orientation = LinearLayoutManager.VERTICAL;
        }

        RecyclerView.LayoutManager layoutManager;
        // Type 0 is linear, 1 is grid and 2 is staggered grid; any other value is linear. Example:
        // crvLayoutType=1 with no span count gives a vertical GridLayoutManager with 3 columns.
        switch (layoutType) {
            case 2:
                layoutManager = new StaggeredGridLayoutManager(spanCount, orientation);
                break;

            case 1:
                layoutManager = new GridLayoutManager(context, spanCount, orientation, false);
                break;

            case 0:
                layoutManager = new LinearLayoutManager(context, orientation, false);
                break;

            default:
                layoutManager = new LinearLayoutManager(context, orientation, false);
        }

        setLayoutManager(layoutManager);
        a.recycle();
    }


    /**
     * Only change, insert and remove notifications re-check the item count; other notifications,
     * such as moves, leave the empty state as it is.
     */
    private AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering first stops a replaced adapter from still toggling this view's empty
        // state.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }

        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        // Checks at once, so an adapter that already has zero items shows the empty view without
        // waiting for a notification.
        updateEmptyState();

    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }

    void updateEmptyState() {
        // Nothing happens until both an empty view and an adapter are set, so setEmptyView and
        // setAdapter may come in either order; the later call does the first check. Example: 0
        // items makes the empty view VISIBLE and the list GONE, and 5 items does the reverse.
        if (emptyView != null && getAdapter() != null) {
            boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            if (placeholderView != null) {
                placeholderView.setVisibility(emptyViewVisible ? GONE : VISIBLE);
            }
            setVisibility(emptyViewVisible ? GONE : VISIBLE);

            // The children are refreshed on every check, even while the list has items and the
            // empty view is hidden.
            updateEmptyViews();
        }
    }

    /**
     * Redraws at once only while the empty view is visible; otherwise the stored values apply on
     * the next updateEmptyState.
     */
    public void setEmptyState(String title, String description, String buttonText, int imageResId, boolean showProgress, View.OnClickListener clickListener) {
        this.emptyTitle = title;
        this.emptyDescription = description;
        this.emptyButtonText = buttonText;
        this.emptyImageResId = imageResId;
        this.showProgress = showProgress;
        this.emptyClickListener = clickListener;

        if (emptyView != null && emptyView.getVisibility() == VISIBLE) {
            updateEmptyViews();
        }
    }

    public void setEmptyMessage(String message, boolean showProgress) {
        // Only the title, and the progress bar if requested, stay visible, because the empty
        // strings and image id 0 hide the other children.
        setEmptyState(message, "", "", 0, showProgress, null);
    }

    public void setEmptyData(boolean showProgress) {
        // All text and the image are hidden, leaving at most the progress bar.
        setEmptyState("", "", "", 0, showProgress, null);
    }

    /**
     * The children are found by id in emptyView on each call, so the empty layout must contain all
     * five ids.
     */
    private void updateEmptyViews() {
        TextView titleView = emptyView.findViewById(R.id.tvEmptyTitle);
        TextView descriptionView = emptyView.findViewById(R.id.tvEmptyDescription);
        ImageView imageView = emptyView.findViewById(R.id.ivEmptyImage);
        emptyButton = emptyView.findViewById(R.id.btnEmpty);
        ProgressBar progressBar = emptyView.findViewById(R.id.pbLoader);
        // Each child gets its own Animation instance, so the four zoom-ins run independently.
        Animation animZoomIn = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        Animation animZoomIn1 = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        Animation animZoomIn2 = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        Animation animZoomIn3 = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);

        // Set visibility based on content availability
        descriptionView.setVisibility(TextUtils.isEmpty(emptyDescription) ? GONE : VISIBLE);
        titleView.setVisibility(TextUtils.isEmpty(emptyTitle) ? GONE : VISIBLE);
        emptyButton.setVisibility(TextUtils.isEmpty(emptyButtonText) ? GONE : VISIBLE);
        imageView.setVisibility(emptyImageResId > 0 ? VISIBLE : GONE);
        progressBar.setVisibility(showProgress ? VISIBLE : GONE);

        // Any exception while animating is printed, and the texts are still set below.
        try {
            titleView.startAnimation(animZoomIn);
            descriptionView.startAnimation(animZoomIn1);
            emptyButton.startAnimation(animZoomIn2);
            if (imageView.getVisibility() == VISIBLE) {
                imageView.setImageResource(emptyImageResId);
                imageView.startAnimation(animZoomIn3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set the data
        titleView.setText(emptyTitle);
        descriptionView.setText(emptyDescription);
        emptyButton.setText(emptyButtonText);
        if (imageView.getVisibility() == VISIBLE) {
            imageView.setImageResource(emptyImageResId);
            imageView.startAnimation(animZoomIn3);
        }
        // The field is read when the click happens, so the latest listener passed to setEmptyState
        // is the one called.
        emptyButton.setOnClickListener(v -> {
            emptyClickListener.onClick(v);
        });
    }
}
