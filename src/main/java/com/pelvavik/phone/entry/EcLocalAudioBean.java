package com.pelvavik.phone.entry;

public class EcLocalAudioBean extends CommonFileBean
{
    
    /**
     * A file of the robot's music or video list: its path on the robot and the name shown.
     */
    public EcLocalAudioBean(String path, String displayName)
    {
        super(path, displayName);
    }
    
    public EcLocalAudioBean(String path, String displayName, boolean selected)
    {
        super(path, displayName, selected);
    }
}
