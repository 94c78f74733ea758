package com.pelvavik.phone.util;

import gallara.core.AgoraApplication;
import gallara.util.TokenBuilder;

/**
 * Signs the account in to the signalling service, which the calls with the robot go through.
 */
public class ImLoginHelper {

    public static void login(String appId, String appKey, String account) {
        long expireTs = System.currentTimeMillis() / 1000 + 3600;
        String token = TokenBuilder.buildToken(appId, appKey, account, expireTs);
        AgoraApplication.getInstance().getSignalEngine().login(appId, account, token, 0, "");
    }
}
