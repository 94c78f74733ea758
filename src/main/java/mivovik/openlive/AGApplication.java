/*
 * Empty Application subclass that adds no behaviour of its own.
 */
package mivovik.openlive;

import android.app.Application;

public class AGApplication extends Application {
}
