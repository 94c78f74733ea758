package mivovik.openlive.ui;

import android.app.Activity;

/**
 * The visitor's sign-in to a live room.
 */
public class VisitorLoginActivity extends Activity {
}
