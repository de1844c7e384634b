/*
 * Checks and requests runtime permissions and shows a non-cancelable dialog explaining why one is
 * needed. The latest dialog is kept in a static field so dismissDialog can close it from another
 * place. shouldShowRationale looks only at the first permission not yet granted, scanning in array
 * order as hasPermissions does.
 */
package com.lorronia.stickermaker.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorronia.stickermaker.R;
import com.lorronia.stickermaker.utils.logging.Logger;

public class PermissionUtils {

    /**
     * Holds the latest dialog from showPermissionDialog; dismissDialog clears it.
     */
    private static Dialog permissionDialog;
    /**
     * Every method is static, so this instance carries no state of its own.
     */
    private static final PermissionUtils instance = new PermissionUtils();

    public static PermissionUtils getInstance() {
        return instance;
    }

    /**
     * Stops at the first permission not granted; an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * The system answers through the activity's onRequestPermissionsResult, with the same
     * requestCode.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void showPermissionDialog(Activity activity, String permissionMessage, String purposePermissionMessage, View.OnClickListener allowClickListener, View.OnClickListener notRequiredClickListener) {


        // This overwrites the reference, so an earlier dialog still on screen can no longer be
        // closed through dismissDialog. Its own buttons still close it through this local.
        final Dialog dialog = new Dialog(activity);
        permissionDialog = dialog;
        permissionDialog.setContentView(R.layout.dialog_external_permisions);


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = permissionDialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Nine tenths of AppConstants.screenWidth, as in AppDialogs, and 0 while that width is
            // unset.
            lp.width = AppConstants.screenWidth - (AppConstants.screenWidth / 10);
            window.setAttributes(lp);
        }


        TextView tvAllow = permissionDialog.findViewById(R.id.tvAllow);
        TextView tvNotRequired = permissionDialog.findViewById(R.id.tvSkip);
        TextView tvPermissionMsg = permissionDialog.findViewById(R.id.tvPermissionMsg);
        TextView tvPurposeMsg = permissionDialog.findViewById(R.id.tvPurposePermissionMsg);


        tvPermissionMsg.setText(permissionMessage);
        tvPurposeMsg.setText(purposePermissionMessage);

        // Back and outside touches are ignored, so the dialog closes only through its two buttons
        // or dismissDialog.
        permissionDialog.setCancelable(false);
        tvAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before the callback, which may open a new permission dialog.
                dialog.dismiss();
                allowClickListener.onClick(v);
            }
        });


        tvNotRequired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as allow: the dialog closes first, then the caller's listener runs.
                dialog.dismiss();
                notRequiredClickListener.onClick(v);
            }
        });


        permissionDialog.show();

    }

    /**
     * Closes the stored dialog only if it is showing, then drops the reference, so a second call
     * does nothing but log. If dismiss throws, the exception is printed and the reference is kept.
     */
    public static void dismissDialog() {

        try {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }

            Logger.logWarning("hideDialogWhenDeniedPermission", "dismiss");
            permissionDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Returns the first permission not granted in array order, or an empty string when all are
     * granted.
     */
    private static String getFirstDeniedPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            int check = ContextCompat.checkSelfPermission(context, permission);
            if (check != PackageManager.PERMISSION_GRANTED) {
                return permission;
            }
        }
        return "";
    }


    /**
     * Returns false below API 23, where permissions are granted at install, and false when nothing
     * is denied. With several denied, only the first is checked. For example, with A and B both
     * denied, the answer reflects A alone.
     */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        boolean shouldShow = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String firstDeniedPermission = getFirstDeniedPermission(activity, permissions);
            if (!TextUtils.isEmpty(firstDeniedPermission)) {
                shouldShow = activity.shouldShowRequestPermissionRationale(firstDeniedPermission);

            }
        }
        return shouldShow;
    }


}
