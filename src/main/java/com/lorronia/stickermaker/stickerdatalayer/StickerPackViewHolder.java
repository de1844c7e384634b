/*
 * Caches the child views of one sticker pack row, looked up once when the row is inflated so that
 * StickerPackAdapter can refill them on every rebind without searching the view tree again. The
 * adapter's createStickerPackViewHolder creates it and bindStickerPack reads and sets its public
 * fields.
 */
package com.lorronia.stickermaker.stickerdatalayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorronia.stickermaker.R;

/**
 * StickerPackViewHolder class is created for each StickerPack on the All StickerPacks List
 */
public class StickerPackViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView titleView;
    public TextView publisherView;
    public TextView fileSizeView;
    public ImageView addButton;
    public LinearLayout previewImagesLayout;
    public ImageView addStickersButton;
    public ImageView trayIconView;
    public TextView infoView;
    public ImageView deleteButton;

    /**
     * Package-private, so only code in this package builds holders; a field is null if its id is
     * missing from the inflated layout.
     */
    StickerPackViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        titleView = itemView.findViewById(R.id.sticker_pack_title);
        publisherView = itemView.findViewById(R.id.sticker_pack_publisher);
        fileSizeView = itemView.findViewById(R.id.sticker_pack_filesize);
        addButton = itemView.findViewById(R.id.add_button_on_list);
        previewImagesLayout = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
        addStickersButton = itemView.findViewById(R.id.add_Stickers);
        trayIconView = itemView.findViewById(R.id.ivTrayIcon);
        infoView = itemView.findViewById(R.id.tvInfo);
        deleteButton = itemView.findViewById(R.id.ivDelete);
    }
}
