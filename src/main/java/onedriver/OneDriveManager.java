/*
 * Holds one shared OneDrive client for the whole process. connect stores the client that the SDK
 * login returns and then reports to the caller. openFolder needs that client: it fetches a folder,
 * keeps its photo or video files, and announces the result by broadcast instead of a callback.
 * Screens read the kept list through getDisplayItems after the broadcast.
 */
package onedriver;

import android.content.Context;
import android.content.Intent;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.pelvavik.phone.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the OneDrive session of the app. A folder load keeps the photos (Constants.selectedTab 0)
 * or the videos (1) of the folder and tells the screens by broadcast.
 */
public class OneDriveManager {
    private static final OneDriveManager instance = new OneDriveManager();

    private OneDriveClient client;
    private List<DisplayItem> displayItems;

    public static OneDriveManager getInstance() {
        return instance;
    }

    /** Nothing to set up before the sign-in. */
    public void init() {
    }

    /** The signed-in client, null before the sign-in and after logout. */
    public OneDriveClient getClient() {
        return client;
    }

    public void connect(Context context, final OneDriveCallback<Void> callback) {
        OneDriveClient.login(context, new ICallback<OneDriveClient>() {
            @Override
            public void success(OneDriveClient result) {
                // The client is stored before the caller is told, so the caller's success handler
                // can already use getClient.
                client = result;
                callback.success(null);
            }

            @Override
            public void failure(ClientException ex) {
                callback.failure(ex);
            }
        });
    }

    public void openFolder(final Context context, String folderId) {
        // The tab is read when the request starts, so switching tabs while it runs does not change
        // the filter.
        final boolean video = Constants.selectedTab == 1;
        client.getDrive().getItems(folderId).buildRequest().get(new ICallback<Item>() {
            @Override
            public void success(Item folder) {
                // Only the children's current page is examined; a folder without children gives an
                // empty list.
                List<Item> children = folder.children == null ? new ArrayList<Item>() : folder.children.getCurrentPage();
                List<DisplayItem> items = new ArrayList<>();
                for (Item child : children) {
                    // Folders have no file facet and are skipped. On the video tab a child of type
                    // video/mp4 is kept and image/jpeg is not.
                    if (child.file != null && child.file.mimeType.startsWith(video ? "video/" : "image/")) {
                        items.add(new DisplayItem(child));
                    }
                }
                // The list is replaced before any broadcast, so receivers read the new items.
                displayItems = items;
                // An empty folder gets its own action, and a folder holding only other file types
                // gets the tab's no-file action.
                if (children.isEmpty()) {
                    context.sendBroadcast(new Intent("action_onedriver_no_file_pelvavik"));
                } else if (items.isEmpty()) {
                    context.sendBroadcast(new Intent(video ? "action_onedriver_no_file_video" : "action_onedriver_no_file_photo"));
                } else {
                    context.sendBroadcast(new Intent(video ? "action_video_folder_data_onedriver" : "action_photo_folder_data_onedriver"));
                }
            }

            @Override
            public void failure(ClientException ex) {
                Intent intent = new Intent("action_onedriver_common_error");
                intent.putExtra("intent_extra_error", ex);
                context.sendBroadcast(intent);
            }
        });
    }

    /** The items of the last folder load. */
    public List<DisplayItem> getDisplayItems() {
        return displayItems;
    }

    public boolean hasThumbnails(Item item) {
        return item.thumbnails != null && !item.thumbnails.getCurrentPage().isEmpty();
    }

    public void logout(Context context) {
        client = null;
    }
}
