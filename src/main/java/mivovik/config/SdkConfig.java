/*
 * Holds static settings that LiveEngineThread.startPreProcess reads. The SDK version is
 * "undefined" if the engine lookup throws anything, including a linkage error.
 */
package mivovik.config;

import io.agora.rtc.RtcEngine;

public class SdkConfig {
    public static final String sdkVersion;

    public static boolean preProcessEnabled;

    public static float lighteningFactor;

    public static float smoothnessFactor;

    static {
        String ver;

        try {
            ver = RtcEngine.getSdkVersion();
        } catch (Throwable throwable) {
            ver = "undefined";
        }

        sdkVersion = ver;

        preProcessEnabled = true;

        lighteningFactor = 0.65f;

        smoothnessFactor = 1f;
    }
}
