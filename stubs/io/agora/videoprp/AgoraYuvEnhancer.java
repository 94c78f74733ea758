// Stand-in for the Agora video preprocessing plugin (not the SDK): a no-op, the stand-in engine
// has no frames to enhance.
package io.agora.videoprp;

import android.content.Context;

public class AgoraYuvEnhancer {

    public AgoraYuvEnhancer(Context context) {
    }

    public void SetLighteningFactor(float factor) {
    }

    public void SetSmoothnessFactor(float factor) {
    }

    public void StartPreProcess() {
    }

    public void StopPreProcess() {
    }
}
