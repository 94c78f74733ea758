/*
 * Public, mutable static array of video profile values.
 */
package mivovik.openlive.channel;

public class ConstantApp {
    public static int[] VIDEO_PROFILES = new int[] {
            0,10,20,30,40,50
    };
}
