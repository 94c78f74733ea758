/*
 * Static helper that reports whether the device has an active, connected network and logs the
 * result through SafeLogUtil.
 */
package gallara.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    private static final String TAG = NetworkUtil.class.getSimpleName();

    private NetworkUtil() {
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        boolean isConnected = false;
        // A null NetworkInfo means no default network is active, so the method returns false
        // instead of dereferencing it.
        if (networkInfo != null && networkInfo.isConnected()) {
            isConnected = true;
        }
        SafeLogUtil.debug(TAG, "device is connected to network :  " + isConnected);
        return isConnected;
    }


}
