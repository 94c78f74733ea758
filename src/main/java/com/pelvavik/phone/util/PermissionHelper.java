/*
 * Helps an activity ask for runtime permissions and react to refusals. requestPermissions asks
 * only for those still denied. When the result arrives, the activity passes it to
 * onPermissionResult, which looks up each refused permission in caller-supplied name and tip
 * arrays and opens a dialog leading to the app's system settings page. registerAppReceiver is a
 * separate helper for registering broadcast receivers across API levels.
 */
package com.pelvavik.phone.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.pelvavik.phone.R;

import java.util.ArrayList;
import java.util.List;

import com.pelvavik.phone.log.LogUtil;

public class PermissionHelper {
    private static final String TAG = PermissionHelper.class.getSimpleName();

    /**
     * Registers a receiver for broadcasts that only this app sends. From API 33, where the flag
     * exists, RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Confirming opens the app details screen for this package; cancel just closes the dialog.
     */
    private static void showSettingsDialog(final Activity context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton(context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), null)
                .create()
                .show();
    }

    public static void requestPermissions(Activity context, String[] permissions) {
        List<String> permissionsList = null;
        for (String permission : permissions) {
            // Only the ContextCompat result decides whether to ask; the PermissionChecker result
            // is only logged alongside it.
            int compatResult = ContextCompat.checkSelfPermission(context, permission);
            int checkerResult = PermissionChecker.checkSelfPermission(context, permission);
            LogUtil.logInfo(TAG, "-----------checkAndRequestPer:" + permission + ",compatResult:" + compatResult + ",checkerResult:" + checkerResult + "------");
            if (compatResult == PackageManager.PERMISSION_DENIED) {
                // The list is created lazily, so when every permission is already granted no
                // request is made.
                if (null == permissionsList) {
                    permissionsList = new ArrayList<>();
                }
                permissionsList.add(permission);
            }
        }
        if (null != permissionsList && !permissionsList.isEmpty()) {
            // Request code 321 is fixed, and onPermissionResult does not check it, so callers must
            // route the matching result themselves.
            ActivityCompat.requestPermissions(context,
                    permissionsList.toArray(new String[0]),
                    321);
        }
    }



    /**
     * permissionNames and denyTips are parallel arrays: the tip at index i is shown for the name
     * at index i. Each denied permission shows its own dialog using the first matching name, and
     * denied permissions without an entry are skipped. Example: two denied permissions that are
     * both listed produce two dialogs.
     */
    public static void onPermissionResult(Activity context, String[] permissions, int[] grantResults,String[] permissionNames,String[] denyTips) {
        for (int index = 0; index < permissions.length; index++) {
            if(grantResults[index] == PackageManager.PERMISSION_DENIED) {
                for (int i = 0; i < permissionNames.length; i++) {
                    if (TextUtils.equals(permissions[index], permissionNames[i])) {
                        showSettingsDialog(context, denyTips[i]);
                        break;
                    }
                }
            }
        }
    }
}
