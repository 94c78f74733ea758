// Stand-in for ShareSDK's one-key share screen, not the SDK: nothing leaves the phone. show()
// records each share in OnekeyShare.shared (oldest first) for a test to read, and prints it for a
// run.
package onekeyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {
    public static final List<OnekeyShare> shared = new ArrayList<>();

    public String title, text, musicUrl, imagePath, imageUrl, url;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void show(Context context) {
        shared.add(this);
        System.out.println("share: title=" + title + " text=" + text + " imagePath=" + imagePath
                + " imageUrl=" + imageUrl + " url=" + url + " musicUrl=" + musicUrl);
    }
}
