// Stand-in for the Yuntongxun ECSDK device entry, not the SDK: no VoIP service is rebuilt here
// (the app calls the robot through Agora). It hands out the VoIP setup manager the Safety tab
// asks for.
package com.yuntongxun.ecsdk;

public class ECDevice {
    private static final ECVoIPSetupManager setupManager = new ECVoIPSetupManager();

    public static ECVoIPSetupManager getECVoIPSetupManager() {
        return setupManager;
    }
}
