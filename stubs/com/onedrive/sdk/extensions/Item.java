// Stand-in for the OneDrive SDK, not the SDK: a drive item (a file or folder of the stand-in drive,
// see OneDriveClient).
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;

public class Item implements Serializable {
    public String id;
    public String name;
    /** Set for a file: its type. */
    public File file;
    /** Set for a folder: its items. */
    public CollectionPage<Item> children;
    /** One set (for an image), or none. */
    public CollectionPage<ThumbnailSet> thumbnails;
    /** The item's JSON as the service sends it, kept as text so that the item stays Serializable. */
    String raw;

    public JsonObject getRawObject() {
        return JsonParser.parseString(raw).getAsJsonObject();
    }
}
