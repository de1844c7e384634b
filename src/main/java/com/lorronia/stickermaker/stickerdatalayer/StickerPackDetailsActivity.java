/*
 * Detail screen for a sticker pack passed in as a Parcelable extra. It fills the toolbar title and
 * publisher text and loads the tray icon with Glide from the provider's asset Uri. It then adds
 * one square image per sticker to a grid, loading each one the same way. The back arrow is shown
 * only when the caller asks for it.
 */
package com.lorronia.stickermaker.stickerdatalayer;

import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorronia.stickermaker.R;
import com.lorronia.stickermaker.activities.ConsentAdActivity;
import com.lorronia.stickermaker.callbacks.OnActionListener;

/**
 * Shows one pack, passed in the "sticker_pack" extra: title, publisher, tray icon and stickers.
 */
public class StickerPackDetailsActivity extends ConsentAdActivity {

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_sticker_pack_details;
    }

    @Override
    protected OnActionListener getConsentCallback() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is required: without it stickerPack is null and the next line throws.
        StickerPack stickerPack = getIntent().getParcelableExtra("sticker_pack");
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(stickerPack.name);
        ((TextView) findViewById(R.id.sticker_pack_publisher)).setText(stickerPack.publisher);
        Glide.with(this).load(StickerUris.getStickerAssetUri(stickerPack.identifier, stickerPack.trayImageFile))
                .into((ImageView) findViewById(R.id.ivTrayIcon));

        View upButton = findViewById(R.id.ivEnd);
        // Hidden unless the caller passes show_up_button as true; the click handler is attached
        // either way.
        upButton.setVisibility(getIntent().getBooleanExtra("show_up_button", false) ? View.VISIBLE : View.GONE);
        upButton.setOnClickListener(v -> onBackPressed());

        GridLayout grid = findViewById(R.id.stickerGrid);
        // Each cell is an equal share of the screen width, with the remainder dropped. For
        // example, a 1080-pixel screen and 4 columns give 270 × 270 cells.
        int size = getResources().getDisplayMetrics().widthPixels / grid.getColumnCount();
        for (StickerEntry sticker : stickerPack.getStickers()) {
            ImageView imageView = new ImageView(this);
            // Views are added in list order, so the grid shows stickers in the order getStickers
            // returns them.
            grid.addView(imageView, size, size);
            Glide.with(this).load(StickerUris.getStickerAssetUri(stickerPack.identifier, sticker.imageFileName))
                    .into(imageView);
        }
    }
}
