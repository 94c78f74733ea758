/*
 * Serializable base for folder list items whose identity is the folder name alone, so two folders
 * with the same name compare equal whatever their selected flags are.
 */
package com.pelvavik.phone.entry;

import java.io.Serializable;

public abstract class BaseFolderBean implements Serializable
{
    static final long serialVersionUID = 1L;
    public String name; // 文件夹名字
    /**
     * 是否全选
     */
    public boolean selected;
    
    @Override
    public boolean equals(Object o)
    {
        boolean ret = false;
        if (o instanceof BaseFolderBean)
        {
            BaseFolderBean info = (BaseFolderBean) o;
            ret = name.equals(info.name);
        }
        else
        {
            ret = super.equals(o);
        }
        return ret;
    }
    
    @Override
    public int hashCode()
    {
        // Hashes only name to stay consistent with equals.
        return java.util.Objects.hashCode(name);
    }
}
