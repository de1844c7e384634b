/*
 * Shows a list of sticker packs as rows and handles their buttons. Each bind fills a recycled
 * StickerPackViewHolder with the pack's title, publisher, sticker count, tray icon loaded through
 * Glide and up to previewImageCount preview images, and shows edit controls only when
 * showEditControls is true. Taps open the details screen, the sticker editor at a chosen sticker
 * index, or a delete dialog; deleting removes the pack's file, drops it from the shared list,
 * refreshes the rows and writes the whole list back to Hawk. The list is held by reference, so
 * deletions also change the caller's list.
 */
package com.lorronia.stickermaker.stickerdatalayer;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.orhanobut.hawk.Hawk;
import com.lorronia.stickermaker.R;
import com.lorronia.stickermaker.activities.StickerEditorActivity;
import com.lorronia.stickermaker.utils.AppConstants;
import com.lorronia.stickermaker.utils.AppDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds each StickerPack in the data set to a row of the sticker pack list.
 */
public class StickerPackAdapter extends RecyclerView.Adapter {

    /**
     * Not copied: the constructor and setStickerPacks keep the caller's list, and deletion removes
     * entries from it in place.
     */
    @NonNull
    private List<StickerPack> stickerPacks = new ArrayList<>();
    /**
     * Starts at 0, so no preview images appear until setPreviewImageCount gives a positive value.
     */
    private int previewImageCount;
    private boolean showEditControls;
    @NonNull
    private final OnAddStickerListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindStickerPack((StickerPackViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createStickerPackViewHolder(parent, viewType);
    }

    public StickerPackAdapter(@NonNull List<StickerPack> stickerPacks, @NonNull OnAddStickerListener listener, boolean showEditControls) {
        this.stickerPacks = stickerPacks;
        this.listener = listener;
        this.showEditControls = showEditControls;
    }

    @NonNull
    public StickerPackViewHolder createStickerPackViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View stickerPackRow = layoutInflater.inflate(R.layout.sticker_packs_list_item, parent, false);
        return new StickerPackViewHolder(stickerPackRow);
    }

    /**
     * Rows are reused for other positions, so most views here get their visibility, animation and
     * click listener set on every bind rather than only when first created.
     */
    public void bindStickerPack(@NonNull final StickerPackViewHolder holder, int position) {
        final StickerPack stickerPack = stickerPacks.get(position);
        final Context context = holder.publisherView.getContext();
        holder.publisherView.setText(stickerPack.publisher);
        // A null list marks a pack that has not had stickers added yet.
        if (stickerPack.getStickers() == null) {
            holder.fileSizeView.setText("0 sticker");
        } else {
            holder.fileSizeView.setText(String.valueOf(stickerPack.getStickers().size()) + " stickers");
        }

        if (!showEditControls) {
            holder.addStickersButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.infoView.setVisibility(View.GONE);
        } else {
            if (stickerPack.getStickers() == null || stickerPack.trayImageFile.isEmpty()
                    || holder.infoView.getVisibility() == View.VISIBLE) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            }

            // Whatever was set above, the final state is that the delete button shows only for
            // packs that are not animated.
            if (stickerPack.isAnimatedStickerPack()) {
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                holder.deleteButton.setVisibility(View.VISIBLE);
            }

            // With a tray icon present, a pack with no stickers gets a sliding hint and a shaking
            // add-stickers button; a pack with stickers hides the hint and stops the shake.
            if (stickerPack.trayImageFile != null && !stickerPack.trayImageFile.isEmpty()) {

                if (stickerPack.getStickers() == null) {
                    holder.infoView.setVisibility(View.VISIBLE);
                    Animation enterFromRight = AnimationUtils.loadAnimation(context, R.anim.enter_from_right);
                    holder.infoView.clearAnimation();
                    holder.infoView.startAnimation(enterFromRight);
                    holder.infoView.setText(R.string.stickers_add_alert);

                    Animation pulse = AnimationUtils.loadAnimation(context, R.anim.shake);
                    holder.addStickersButton.clearAnimation();
                    holder.addStickersButton.startAnimation(pulse);
                } else {
                    holder.infoView.setVisibility(View.GONE);
                    holder.addStickersButton.clearAnimation();
                }
                holder.addStickersButton.setVisibility(View.VISIBLE);

                // A pack holding exactly 30 stickers loses its add-stickers button.
                if (stickerPack.getStickers() != null && stickerPack.getStickers().size() == 30) {
                    holder.addStickersButton.setVisibility(View.GONE);
                }
            } else {
                holder.addStickersButton.setVisibility(View.GONE);
            }
            // The tray icon opens the editor at index 0, which the editor receives as the sticker
            // to edit.
            holder.trayIconView.setOnClickListener(view -> openStickerEditor(context, stickerPack.identifier, 0));

        }

        // Without a tray image the row shows a placeholder, a hint text sliding in from the left
        // and a shaking tray icon to prompt the user to add one.
        if (stickerPack.trayImageFile != null && !stickerPack.trayImageFile.isEmpty()) {
            holder.trayIconView.clearAnimation();
            Glide.with(context)
                    .load(StickerUris.getStickerAssetUri(stickerPack.identifier, stickerPack.trayImageFile))
                    .into(holder.trayIconView);
        } else {
            Glide.with(context)
                    .load(R.drawable.ic_add_photo)
                    .into(holder.trayIconView);
            holder.infoView.setVisibility(View.VISIBLE);
            Animation enterFromLeft = AnimationUtils.loadAnimation(context, R.anim.enter_from_left);
            holder.infoView.clearAnimation();
            holder.infoView.startAnimation(enterFromLeft);
            holder.infoView.setText(context.getString(R.string.tap_above_left_corner_button_to_add_tray_icon_for_stickerpack));

            Animation pulse = AnimationUtils.loadAnimation(context, R.anim.shake);
            holder.trayIconView.clearAnimation();
            holder.trayIconView.startAnimation(pulse);

        }
        holder.titleView.setText(stickerPack.name);
        // Tapping a pack with null or empty stickers does nothing; otherwise the whole pack goes
        // to the details screen as a Parcelable extra.
        holder.rootView.setOnClickListener(v -> {
            if (stickerPack.getStickers() != null && !stickerPack.getStickers().isEmpty()) {
                Intent intent = new Intent(v.getContext(), StickerPackDetailsActivity.class);
                intent.putExtra("show_up_button", true);
                intent.putExtra("sticker_pack", stickerPack);
                v.getContext().startActivity(intent);
            }
        });
        // Cleared first because a recycled row may still hold the previous pack's previews.
        holder.previewImagesLayout.removeAllViews();
        if (stickerPack.getStickers() != null) {
            // Shows no more than the pack has: with previewImageCount 4 and 2 stickers, 2 previews
            // are added.
            int previewImagesToShow = Math.min(previewImageCount, stickerPack.getStickers().size());
            for (int i = 0; i < previewImagesToShow; i++) {
                final SimpleDraweeView view = (SimpleDraweeView)
                        LayoutInflater.from(context).inflate(R.layout.sticker_pack_list_item_image,
                                holder.previewImagesLayout,
                                false);
                view.setImageURI(StickerUris.getStickerAssetUri(stickerPack.identifier,
                        stickerPack.getStickers().get(i).imageFileName));
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                // Spreads the leftover width over the gaps between previewImageCount images: width
                // 400 px, count 4 and image size 80 px leave (400 - 320) / 3 = 26 px per gap,
                // minus the image's own left and right margins.
                final int leftMarginForBalancedSpace = ((holder.previewImagesLayout.getMeasuredWidth() -
                        previewImageCount *
                                holder.previewImagesLayout.getContext()
                                        .getResources()
                                        .getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size)) / (previewImageCount - 1)) - layoutParams.leftMargin - layoutParams.rightMargin;
                // The extra space goes on the right margin of every image but the last, and is
                // skipped when it comes out zero or negative, as when the layout has not been
                // measured yet and its width is 0.
                if (i != previewImagesToShow - 1 && leftMarginForBalancedSpace > 0) { //if it is not the last one
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                            layoutParams.rightMargin + leftMarginForBalancedSpace, layoutParams.bottomMargin);
                    view.setLayoutParams(layoutParams);
                }

                holder.previewImagesLayout.addView(view);
            }
        }

        // Runs only after the user confirms in the dialog; it removes the stored pack file, then
        // the list entry, refreshes the rows and saves the shortened list.
        holder.deleteButton.setOnClickListener(v -> AppDialogs.showRemoveStickerPackDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filePath = context.getFilesDir().getPath();
                File stickerFile = new File(filePath + "/" + stickerPack.identifier);
                if (stickerFile.exists()) {
                    stickerFile.delete();
                }
                // The position is looked up at click time because earlier deletions shift indexes,
                // so the bound position may no longer match.
                int stickerPackPosition = stickerPacks.indexOf(stickerPack);
                stickerPacks.remove(stickerPackPosition);
                StickerPackAdapter.this.notifyDataSetChanged();
                saveStickerPacks(stickerPacks);
            }
        }));

        // From 3 stickers upward the add button is shown and shaken; below that it is hidden, and
        // a visible add-stickers button shakes instead.
        if (stickerPack.getStickers() != null && stickerPack.getStickers().size() >= 3) {
            holder.addButton.setVisibility(View.VISIBLE);
            Animation pulse = AnimationUtils.loadAnimation(context, R.anim.shake);
            holder.addButton.clearAnimation();
            holder.addButton.startAnimation(pulse);
        } else {
            if (holder.addStickersButton.getVisibility() == View.VISIBLE) {
                Animation pulse = AnimationUtils.loadAnimation(context, R.anim.shake);
                holder.addStickersButton.clearAnimation();
                holder.addStickersButton.startAnimation(pulse);
            }
            holder.addButton.clearAnimation();
            holder.addButton.setVisibility(View.GONE);
        }

        // Opens the editor on the next free slot: 1 for a pack with no stickers, 6 for a pack
        // holding 5.
        holder.addStickersButton.setOnClickListener(view -> {
            if (stickerPack.getStickers() == null) {
                openStickerEditor(context, stickerPack.identifier, 1);
            } else {
                openStickerEditor(context, stickerPack.identifier, stickerPack.getStickers().size() + 1);
            }
        });


        bindAddButton(context,holder.addButton, stickerPack);
    }

    /**
     * stickerToEdit is passed unchanged to StickerEditorActivity's launcher, which decides what
     * each index means.
     */
    private void openStickerEditor(Context context, String stickerPackId, int stickerToEdit){
        StickerEditorActivity.launcher.start(context, stickerPackId, stickerToEdit);
    }


    /**
     * Animated packs get the ic_added icon and a tap that, if AppDialogs reports the target app
     * installed, shows a dialog that can launch that app, else a centered toast; other packs get
     * ic_add_sticker and hand the pack to the listener.
     */
    private void bindAddButton(Context context, @NonNull final ImageView addButton, StickerPack stickerPack) {
        if (stickerPack.isAnimatedStickerPack()) {
            addButton.clearAnimation();
            addButton.setImageResource(R.drawable.ic_added);
            addButton.setOnClickListener(view -> {
                boolean isWhatsAppInstalled = AppDialogs.isWhatsAppInstalled(context);
                if (isWhatsAppInstalled) {
                    AppDialogs.showAlreadyPublishedDialog(context, v ->
                            context.startActivity(context.getPackageManager()
                                    .getLaunchIntentForPackage("com.whatsapp")));
                } else {
                    Toast toast = Toast.makeText(context, "Sorry App is not available", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }

            });
        } else {
            addButton.setImageResource(R.drawable.ic_add_sticker);
            addButton.setOnClickListener(v -> listener.onAddSticker(stickerPack));
            TypedValue outValue = new TypedValue();
            addButton.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
    }

    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }

    /**
     * Rebinds all rows only when the value actually changes, so repeated calls with the same count
     * cost nothing.
     */
    public void setPreviewImageCount(int previewImageCount) {
        if (this.previewImageCount != previewImageCount) {
            this.previewImageCount = previewImageCount;
            notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host screen; called only from the add button of packs that are not
     * animated.
     */
    public interface OnAddStickerListener {
        void onAddSticker(StickerPack stickerPack);
    }


    /**
     * Does not notify the adapter, so the caller must call notifyDataSetChanged afterwards or the
     * rows keep showing the old list.
     */
    public void setStickerPacks(List<StickerPack> stickerPacks) {
        this.stickerPacks = stickerPacks;
    }

    /**
     * Copies only StickerPack instances into a fresh list and stores it under the key from
     * AppConstants, replacing the whole saved list rather than one entry.
     */
    private void saveStickerPacks(List<StickerPack> stickerPacks) {
        String key = AppConstants.getStickerPacksKey();
        List<StickerPack> packsToSave = new ArrayList<>();
        for (Object item : stickerPacks) {
            if (item instanceof StickerPack) {
                packsToSave.add((StickerPack) item);
            }
        }
        Hawk.put(key, packsToSave);
    }
}
