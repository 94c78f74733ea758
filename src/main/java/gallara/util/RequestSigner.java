/*
 * Builds a signed string key from an app key and numeric fields. sign fixes the algorithm tag, and
 * signWithAlgorithm pads each number to a fixed width. computeMac then HMACs the padded fields in
 * a set order and returns the digest as hex, which becomes part of the result.
 */
package gallara.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class RequestSigner {

    /**
     * Builds a "004" key: the HMAC-SHA1 signature of the zero-padded fields,
     * followed by the fields themselves.
     */
    public static String sign(String test,
                              String appKey,
                              String context,
                              int appBundleID,
                              int expireSeconds, long uid, int now) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        return signWithAlgorithm(test, appKey, context, appBundleID, expireSeconds, uid, now, "ACS");
    }

    private static String signWithAlgorithm(
                                            String test,
                                            String appKey,
                                            String context,
                                            int appBundleID,
                                            int expireSeconds,
                                            long uid, int now, String algorithmStr) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        // Left-pads to ten decimal digits by prefixing ten zeros and dropping as many leading
        // characters as the number has. For 42, "000000000042".substring(2) gives "0000000042".
        String appBundleIDStr = "0000000000" + Integer.toString(appBundleID);
        appBundleIDStr = appBundleIDStr.substring(Integer.toString(appBundleID).length());

        // Uses the same scheme in hex with width eight: 3600 is "e10", which gives "00000e10". A
        // negative value prints as its eight-digit two's-complement hex, for example -1 becomes
        // "ffffffff".
        String expireSecondsStr = "00000000" + Integer.toHexString(expireSeconds);
        expireSecondsStr = expireSecondsStr.substring(Integer.toHexString(expireSeconds).length());

        // Masking to the low 32 bits reads uid as unsigned, so -1 becomes 4294967295, which fills
        // the ten-digit field exactly.
        long uidUnsigned = 0x00000000FFFFFFFFL & uid;
        String uidStr = "0000000000" + Long.toString(uidUnsigned);
        uidStr = uidStr.substring(Long.toString(uidUnsigned).length());

        String expTimeInSeconds = "0000000000" + Integer.toString(now);
        expTimeInSeconds = expTimeInSeconds.substring(Integer.toString(now).length());

        // The MAC input order is algorithm tag, test, bundle, expiry, context, uid, now, and it
        // differs from the output order. A verifier must rebuild that order exactly. Context and
        // uid are signed but not appended to the returned string.
        String signature = computeMac(test, appKey, context, appBundleIDStr, expireSecondsStr, uidStr, expTimeInSeconds, algorithmStr);

        String contentPlain = String.format("%s%s%s%s%s%s", "004", signature, test, appBundleIDStr, expireSecondsStr, expTimeInSeconds);
        return contentPlain;
    }

    private static String computeMac(
                                     String test,
                                     String appKey,
                                     String context,
                                     String appBundleID,
                                     String expireTime,
                                     String uid,
                                     String now,
                                     String algorithmStr) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(algorithmStr.getBytes());
        baos.write(test.getBytes());
        baos.write(appBundleID.getBytes());
        baos.write(expireTime.getBytes());
        baos.write(context.getBytes());
        baos.write(uid.getBytes());
        baos.write(now.getBytes());
        byte[] signature = HmacUtil.hmacSha1(appKey, baos.toByteArray());
        return HmacUtil.toHex(signature);
    }


}
