package gallara.util;

import com.pelvavik.phone.message.ByteUtils;

/**
 * The signalling service's login token: "1:appId:expireTs:md5(account + appId + certificate + expireTs)".
 */
public class TokenBuilder {

    public static String buildToken(String appId, String certificate, String account, long expireTs) {
        String sign = ByteUtils.getMD5String(account + appId + certificate + expireTs);
        return "1:" + appId + ":" + expireTs + ":" + sign;
    }
}
