// Stand-in for Xiaomi's push SDK, not the SDK: a push service is not rebuilt here. It registers
// nothing and delivers no pushes; it keeps the aliases the app sets, so the app's alias calls run.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MiPushClient {
    private static final List<String> aliases = new ArrayList<>();

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static synchronized List<String> getAllAlias(Context context) {
        return new ArrayList<>(aliases);
    }

    public static synchronized void setAlias(Context context, String alias, String category) {
        if (!aliases.contains(alias)) {
            aliases.add(alias);
        }
    }

    public static synchronized void unsetAlias(Context context, String alias, String category) {
        aliases.remove(alias);
    }
}
