/*
 * Shows short toasts through the application instance. The context argument of showToast is
 * ignored, so show can pass null.
 */
package gallara.util;

import gallara.core.AgoraApplication;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showToast(Context context, String msg) {
        Toast.makeText(AgoraApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(String msg) {
        showToast(null, msg);
    }

}
