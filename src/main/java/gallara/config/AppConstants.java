package gallara.config;

public class AppConstants {
    /**
     * The phone's uid in the RTC channel and in the channel key; 0 lets the engine assign one.
     */
    public static final int LOCAL_UID = 0;
}
