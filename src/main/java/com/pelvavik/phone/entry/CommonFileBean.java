/*
 * Serializable record for one file in a list, holding id, date, path, display name and size, plus
 * thumbnail, album-art and selection fields that can be changed later. The constructors fill only
 * identity fields; thumbnail and album-art paths start empty and are set afterwards through
 * setters. Equality and hashing use the five identity fields, so changing selection or image paths
 * never changes how an instance matches in a set or map.
 */
package com.pelvavik.phone.entry;

import java.io.Serializable;

public class CommonFileBean implements Serializable
{
    static final long serialVersionUID = 1L;
    /**
     * Id, date and size default to 0 and the strings to empty, so the path-only constructors leave
     * them at those values.
     */
    private long mId = 0;
    private long mDate = 0;
    private String mPath = "";
    private String mDisplayName = "";
    
    /**
     * 文件大小
     */
    private long mSize = 0;
    
    private String thumbnailPath = "";
    
    /**
     * 如果是歌曲，则表示专辑封面地址
     */
    private String albumArtPath = "";
    
    /**
     * 该对象是否被选中.
     */
    private boolean selected;
    
    /**
     * 构造函数
     * @param id			文件id
     * @param date			文件日期
     * @param path			文件路径
     * @param displayName	文件名
     * @param size			文件大小
     */
    public CommonFileBean(long id, long date, String path, String displayName,
            long size)
    {
        mId = id;
        mDate = date;
        mPath = path;
        mDisplayName = displayName;
        mSize = size;
    }
    
    /**
     * 构造函数
     * @param path                文件路径
     * @param displayName 文件名
     */
    public CommonFileBean(String path, String displayName)
    {
        // With id, date and size left at 0, two beans built this way are equal whenever path and
        // display name match.
        mPath = path;
        mDisplayName = displayName;
    }
    
    /**
     * 构造函数
     * @param path                文件路径
     * @param displayName 文件名
     * @param selected 是否被选中
     */
    public CommonFileBean(String path, String displayName, boolean selected)
    {
        mPath = path;
        mDisplayName = displayName;
        // Only this constructor sets selection; the others leave it false.
        this.selected = selected;
    }
    
    @Override
    public boolean equals(Object o)
    {
        boolean ret = false;
        if (o instanceof CommonFileBean)
        {
            CommonFileBean fileinfo = (CommonFileBean) o;
            // For example, beans with the same path but sizes 100 and 200 are unequal, while
            // differing selected flags do not matter.
            ret = mId == fileinfo.mId && mDate == fileinfo.mDate
                    && mPath.equals(fileinfo.mPath)
                    && mDisplayName.equals(fileinfo.mDisplayName)
                    && mSize == fileinfo.mSize;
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
        return java.util.Objects.hash(mId, mDate, mPath, mDisplayName, mSize);
    }
    
    public String getAlbumArtPath()
    {
        return albumArtPath;
    }
    
    public long getDate()
    {
        return mDate;
    }
    
    public String getDisplayName()
    {
        return mDisplayName;
    }
    
    public long getId()
    {
        return mId;
    }
    
    public String getPath()
    {
        return mPath;
    }
    
    public long getSize()
    {
        return mSize;
    }
    
    public String getThumbnailPath()
    {
        return thumbnailPath;
    }
    
    public boolean isSelected()
    {
        return selected;
    }
    
    public void setAlbumArtPath(String albumArtPath)
    {
        this.albumArtPath = albumArtPath;
    }
    
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
    
    public void setThumbnailPath(String thumbnailPath)
    {
        this.thumbnailPath = thumbnailPath;
    }
}
