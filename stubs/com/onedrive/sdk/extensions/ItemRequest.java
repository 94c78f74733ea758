// Stand-in for the OneDrive SDK, not the SDK: a request on one item of the stand-in drive (see
// OneDriveClient). An item's id is its path in the drive folder.
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.OneDriveFiles;

public class ItemRequest {
    private final String id;

    ItemRequest(String id) {
        this.id = id;
    }

    public ItemRequest buildRequest() {
        return this;
    }

    /** The item; a folder comes with its children, each image with a thumbnail. */
    public void get(ICallback<Item> callback) {
        // Children and thumbnails always come back here, unlike OneDrive, which returns them only
        // when the request expands them.
        OneDriveClient.run(() -> {
            java.io.File file = file();
            if (!file.exists()) {
                throw new ClientException("itemNotFound: " + id, null);
            }
            Item item = item(file);
            java.io.File[] files = file.listFiles();
            if (files != null) {
                Arrays.sort(files);
                List<Item> children = new ArrayList<>();
                for (java.io.File child : files) {
                    children.add(item(child));
                }
                item.children = new CollectionPage<>(children);
            }
            return item;
        }, callback);
    }

    public void delete(ICallback<Void> callback) {
        OneDriveClient.run(() -> {
            // File.delete fails on a folder that still holds items, so this stub cannot delete
            // one, unlike OneDrive, which deletes it with its contents.
            if (!file().delete()) {
                throw new ClientException("Could not delete " + id, null);
            }
            return null;
        }, callback);
    }

    private java.io.File file() {
        return id.equals("root") ? OneDriveFiles.dir() : new java.io.File(OneDriveFiles.dir(), id);
    }

    private static Item item(java.io.File f) {
        Item item = new Item();
        String path = OneDriveFiles.dir().toPath().relativize(f.toPath()).toString();
        item.id = path.isEmpty() ? "root" : path;
        item.name = f.getName();
        JsonObject raw = new JsonObject();
        raw.addProperty("id", item.id);
        raw.addProperty("name", item.name);
        List<ThumbnailSet> thumbnails = new ArrayList<>();
        if (f.isFile()) {
            String url = OneDriveFiles.url(item.id);
            raw.addProperty("@content.downloadUrl", url);
            item.file = new File();
            item.file.mimeType = URLConnection.guessContentTypeFromName(f.getName());
            if (item.file.mimeType == null) {
                item.file.mimeType = "application/octet-stream";
            }
            if (item.file.mimeType.startsWith("image/")) {
                ThumbnailSet set = new ThumbnailSet();
                set.medium = new Thumbnail();
                set.medium.url = url;
                thumbnails.add(set);
            }
        }
        item.thumbnails = new CollectionPage<>(thumbnails);
        item.raw = raw.toString();
        return item;
    }
}
