// Replacement for the swipe-menu list (com.yanzhenjie recyclerview-swipe, the API version the code calls), not the library: only the members this project calls.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
