// Stand-in for Tencent's LiteAV player SDK, not the real library: the player's settings; the
// stand-in player has none.
package com.tencent.rtmp;

public class TXLivePlayConfig {
}
