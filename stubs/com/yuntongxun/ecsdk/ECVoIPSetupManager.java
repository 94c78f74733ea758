// Stand-in for the Yuntongxun ECSDK VoIP setup manager, not the SDK: there is no VoIP call here
// whose audio it could route, so the loudspeaker switch does nothing.
package com.yuntongxun.ecsdk;

public class ECVoIPSetupManager {
    public void enableLoudSpeaker(boolean enable) {
    }
}
