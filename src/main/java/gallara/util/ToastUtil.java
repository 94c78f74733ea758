/*
 * Reuses one lazily created long-duration toast for every message, so a new message replaces the
 * visible text instead of queueing another toast.
 */
package gallara.util;

import gallara.core.AgoraApplication;

import android.widget.Toast;

/**
 * 提示框
 */

public class ToastUtil {

    private static Toast toast;

    public static void showToast(int stringResource){
        if(null==toast){
            toast = Toast.makeText(AgoraApplication.getInstance(), "", Toast.LENGTH_LONG);
        }
        toast.setText(""+AgoraApplication.getInstance().getString(stringResource));
        toast.show();
    }

    public static void showToast(String msg){
        if(null==toast){
            toast = Toast.makeText(AgoraApplication.getInstance(), "", Toast.LENGTH_LONG);
        }
        // Concatenating with "" makes a null msg display as "null" instead of passing null to
        // setText.
        toast.setText(""+msg);
        toast.show();
    }
}
