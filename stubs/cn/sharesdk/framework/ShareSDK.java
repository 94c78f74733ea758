// Stand-in for ShareSDK, not the SDK: a share service is not rebuilt here. Starting it does
// nothing; onekeyshare.OnekeyShare records what is shared.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
