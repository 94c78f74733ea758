// Replacement for the swipe-menu list (com.yanzhenjie recyclerview-swipe, the API version the code calls), not the library: only the members this project calls.
package com.yanzhenjie.recyclerview.swipe;

/** Closes the menu of the row it was handed for. */
public interface Closeable {
    void smoothCloseMenu();
}
