/*
 * Builds and shows the app's modal dialogs. Each show method makes a new Dialog, inflates a layout
 * and finds its views by id. It wires the buttons to close the dialog and, usually, to run a
 * listener or callback from the caller, then shows the dialog. Seven of them make the window
 * background transparent and set the width to nine tenths of AppConstants.screenWidth, so that
 * value should be set before they run. Nothing is kept between calls, and one listener runs only
 * when a WhatsApp package is found.
 */
package com.lorronia.stickermaker.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lorronia.stickermaker.R;
import com.lorronia.stickermaker.callbacks.BooleanCallback;
import com.lorronia.stickermaker.callbacks.FormCallback;

public class AppDialogs {


    /**
     * Tapping update asks AppInitializer to open the update page and then cancels the dialog;
     * later only cancels it. Nothing is reported back to the caller.
     */
    public static void showUpdateCheckDialog(Context context) {
        Dialog updateDialog = new Dialog(context);
        updateDialog.setContentView(R.layout.dialog_update_check_temp);


        // Starting from a copy of the window's current attributes keeps every field other than
        // width and height as the theme set them.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = updateDialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            // A transparent window background leaves only the layout's own background visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // This is nine tenths of the screen, using integer division. A 1080-pixel screen gives
            // 1080 - 108 = 972, and a 1085-pixel screen gives 1085 - 108 = 977. While screenWidth
            // is still 0 the width is 0. If the window is null, none of this is applied and the
            // dialog keeps its default size.
            lp.width = AppConstants.screenWidth - (AppConstants.screenWidth / 10);
            window.setAttributes(lp);

        }

        // The layout must contain these ids; a missing one yields null, and the listener setup
        // below then throws.
        TextView tvUpdateNow = updateDialog.findViewById(R.id.tvUpdateNow);
        TextView tvLater = updateDialog.findViewById(R.id.tvLater);

        tvUpdateNow.setOnClickListener(v -> {

            AppInitializer.openUpdatePage(context);
            updateDialog.cancel();
        });


        tvLater.setOnClickListener(v -> updateDialog.cancel());

        updateDialog.show();
    }

    /**
     * okClickListener runs only when WhatsApp is installed; otherwise a centred toast is shown.
     * The dialog is cancelled in both cases, after the listener returns.
     */
    public static void showAlreadyPublishedDialog(Context context, View.OnClickListener okClickListener) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_for_sticker_already_published);


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = AppConstants.screenWidth - (AppConstants.screenWidth / 10);
            window.setAttributes(lp);

        }


        TextView tvAdd = dialog.findViewById(R.id.tvAdd);
        TextView tvLater = dialog.findViewById(R.id.tvLater);


        tvAdd.setOnClickListener(v -> {
            if (isWhatsAppInstalled(context)) {
                okClickListener.onClick(v);
            } else

            {
                Toast toast = Toast.makeText(context, "Sorry App is not available", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
            // The dialog is cancelled after the toast too, so a missing app closes the dialog
            // rather than leaving it open.
            dialog.cancel();
        });

        tvLater.setOnClickListener(v -> {


            dialog.cancel();
        });

        dialog.show();
    }


    /**
     * Returns true when the package manager finds a package named com.whatsapp. The lookup throws
     * NameNotFoundException when the package is absent, which maps to false. No other exception is
     * caught.
     */
    public static boolean isWhatsAppInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean whatsapp_installed;
        try {
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            whatsapp_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            whatsapp_installed = false;
        }
        return whatsapp_installed;
    }

    /**
     * okClickListener runs first and the dialog is cancelled after it returns; later only cancels.
     */
    public static void showRemoveStickerPackDialog(Context context, View.OnClickListener okClickListener) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_remove_stickerpack);


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = AppConstants.screenWidth - (AppConstants.screenWidth / 10);
            window.setAttributes(lp);

        }


        TextView tvRemove = dialog.findViewById(R.id.tvRemove);
        TextView tvLater = dialog.findViewById(R.id.tvLater);


        tvRemove.setOnClickListener(v -> {

            okClickListener.onClick(v);
            dialog.cancel();
        });

        tvLater.setOnClickListener(v -> {


            dialog.cancel();
        });

        dialog.show();
    }

    /**
     * The caller's listener is attached to update now directly, so that tap does not close the
     * dialog here; only later cancels it.
     */
    public static void showAppUpdateDialog(Context context, String appVersionName, View.OnClickListener okClickListener) {
        Dialog updatedialog = new Dialog(context);
        updatedialog.setContentView(R.layout.dialog_app_update_available);


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = updatedialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = AppConstants.screenWidth - (AppConstants.screenWidth / 10);
            window.setAttributes(lp);

        }

        TextView tvUpdateVersion = updatedialog.findViewById(R.id.tvAppVersion);
        TextView tvUpdateNow = updatedialog.findViewById(R.id.tvUpdateNow);
        TextView tvLater = updatedialog.findViewById(R.id.tvLater);

        // The version line is the new_version string with appVersionName appended. A null
        // appVersionName therefore makes concat throw before the dialog is shown.
        tvUpdateVersion.setText(context.getResources().getString(R.string.new_version).concat(appVersionName));
        tvUpdateNow.setOnClickListener(okClickListener);


        tvLater.setOnClickListener(v -> updatedialog.cancel());

        updatedialog.show();
    }

    /**
     * Only the close icon has a listener; it dismisses the dialog and reports nothing back.
     */
    public static void showInternetConnectionDialog(Context context) {
        Dialog internetDialog = new Dialog(context);
        internetDialog.setContentView(R.layout.dialog_internet_connection);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = internetDialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = AppConstants.screenWidth - (AppConstants.screenWidth / 10);
            window.setAttributes(lp);

        }

        AppCompatImageView ivClose = internetDialog.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                internetDialog.dismiss();
            }
        });

        internetDialog.show();
    }

    /**
     * No width is set, so this dialog keeps the window's default size. With isLearnLater the left
     * button reads later and only dismisses. Otherwise it reads exit, dismisses and ends the whole
     * process.
     */
    public static void showExitRateDialog(Context context, boolean isLearnLater,View.OnClickListener onClickListener) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_for_exit_rate_us);


        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView textView_appname = dialog.findViewById(R.id.tvAppName);


        Animation animation = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
        // The 1000 ms set here replaces any duration given in the animation resource. Clearing
        // first stops any animation still running on the view before it restarts.
        animation.setDuration(1000);

        textView_appname.clearAnimation();

        textView_appname.startAnimation(animation);

        TextView tv_no_thanx = dialog.findViewById(R.id.tvNoThanx);
        TextView tv_rateus = dialog.findViewById(R.id.tvRateNow);

        if (isLearnLater) {
            tv_no_thanx.setText(R.string.later);
        } else {
            tv_no_thanx.setText(R.string.exit);
        }

        tv_no_thanx.setOnClickListener(v -> {

            if (isLearnLater) {
                dialog.dismiss();
            } else {
                dialog.dismiss();
                // Ends the process at once with status 0; no caller listener runs on this path.
                System.exit(0);
            }

        });


        // The dialog is dismissed first and the listener runs after, so the dialog is already gone
        // even if the listener throws.
        tv_rateus.setOnClickListener(v -> {
            dialog.dismiss();
            onClickListener.onClick(v);

        });

        dialog.show();

    }

    /**
     * The text fields themselves, not their text, go to formCallback. The dialog is cancelled as
     * soon as the callback returns, so the callback must read and check them synchronously. The
     * dialog closes whether or not the form is accepted.
     */
    public static void showCreatePackDialog(Context context, FormCallback formCallback) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_create_pack);


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = AppConstants.screenWidth - (AppConstants.screenWidth / 10);
            window.setAttributes(lp);

        }

        TextInputEditText edStickerPackName = dialog.findViewById(R.id.packName);
        TextInputEditText edAuthorName = dialog.findViewById(R.id.stickerpackAuthor);
        AppCompatTextView tvSkip = dialog.findViewById(R.id.tvSkip);
        AppCompatTextView tvCreateNew = dialog.findViewById(R.id.tvCreateNew);




        tvSkip.setOnClickListener(v -> {

            dialog.cancel();
        });

        tvCreateNew.setOnClickListener(v -> {

            formCallback.onFormSubmit(v, edStickerPackName, edAuthorName);
            dialog.cancel();
        });

        dialog.show();
    }

    /**
     * Outside touches do not close this dialog, and it keeps its default width. The checkbox
     * reports every change to callback, so after several toggles the last value received is the
     * final state. Got it dismisses and then runs onClickListener.
     */
    public static void showGifDialog(Context context, View.OnClickListener onClickListener, BooleanCallback callback) {
        Dialog gifDialog = new Dialog(context);
        gifDialog.setContentView(R.layout.dialog_display_gif);
        gifDialog.setCanceledOnTouchOutside(false);

        Window window = gifDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        AppCompatImageView ivGif = gifDialog.findViewById(R.id.ivGif);
        TextView tvGotIt = gifDialog.findViewById(R.id.tvGotIt);

        // Glide loads the drawable into ivGif asynchronously; the dialog is shown without waiting
        // for the load to finish.
        Glide.with(context).load(R.drawable.gif_baby).into(ivGif);


        AppCompatCheckBox checkBox = gifDialog.findViewById(R.id.cbNotShowAgain);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                callback.onResult(isChecked);
            }
        });


        tvGotIt.setOnClickListener(v -> {
            gifDialog.dismiss();
            onClickListener.onClick(v);
        });
        gifDialog.show();
    }

    /**
     * Outside touches are ignored, so only the two buttons or back close the dialog. Buy runs the
     * caller's listener and then dismisses; cancel only dismisses.
     */
    public static void showBuyAdFreeDialog(Context context, View.OnClickListener onClickListener) {
        Dialog dialogAdFree = new Dialog(context);
        dialogAdFree.setContentView(R.layout.dialog_buy_adfree);
        dialogAdFree.setCanceledOnTouchOutside(false);


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialogAdFree.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = AppConstants.screenWidth - (AppConstants.screenWidth / 10);
            window.setAttributes(lp);

        }
        AppCompatTextView tvCancel = dialogAdFree.findViewById(R.id.tvCancel);
        AppCompatTextView tvBuy = dialogAdFree.findViewById(R.id.tvBuy);
        tvBuy.setOnClickListener(v -> {
            onClickListener.onClick(v);
            dialogAdFree.dismiss();
        });
        tvCancel.setOnClickListener(v -> dialogAdFree.dismiss());
        dialogAdFree.show();
    }
}
