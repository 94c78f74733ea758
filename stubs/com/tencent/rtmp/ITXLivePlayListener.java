// Stand-in for Tencent's LiteAV player SDK, not the real library: the listener its player reports
// play events to (see TXLivePlayer).
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {

    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
