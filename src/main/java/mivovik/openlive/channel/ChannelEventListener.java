package mivovik.openlive.channel;

/**
 * EventDispatcher calls these for every registered listener, in no guaranteed order.
 */
public interface ChannelEventListener {

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    /**
     * 用户离开频道时回调。
     * @param uid 离开频道的 UID
     * @param reason 离开频道的原因
     */
    void onUserOffline(int uid, int reason);

    /**
     * 收到第一个远端视频帧并成功解码时回调。
     * @param uid 发送视频用户的 ID
     * @param width 视频流宽（px）
     * @param height 视频流高（px）
     * @param elapsed 延迟（ms）
     */
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);
}
