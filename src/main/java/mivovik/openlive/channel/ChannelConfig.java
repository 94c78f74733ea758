/*
 * Mutable channel state that LiveEngineThread writes: uid, role, video profile and current
 * channel.
 */
package mivovik.openlive.channel;

public class ChannelConfig {

    public int mClientRole;

    public String mChannel;

    public int mUid;

    public int videoProfile;

    ChannelConfig(){}

    public void clearChannelName() {
        mChannel = null;
    }
}
