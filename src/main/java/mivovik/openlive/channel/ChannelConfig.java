package mivovik.openlive.channel;

public class ChannelConfig {

    public int clientRole;

    public String channelName;

    public int uid;

    public int videoProfile;

    /**
     * Package-private, so only classes in this package create configs.
     */
    ChannelConfig(){}

    /**
     * channelName is null while not in a channel.
     */
    public void clearChannelName() {
        channelName = null;
    }
}
