package onedriver;

import android.content.Context;

/**
 * Holds the OneDrive session of the app.
 */
public class OneDriveManager {
    private static final OneDriveManager instance = new OneDriveManager();

    public static OneDriveManager getInstance() {
        return instance;
    }

    public void logout(Context context) {
    }
}
