/*
 * Folder list item built directly from a name and initial selection state.
 */
package com.pelvavik.phone.entry;

public class EcAudioFolderBean extends BaseFolderBean
{
    
    public EcAudioFolderBean(String folderName, boolean selected)
    {
        this.name = folderName;
        this.selected = selected;
    }
}
