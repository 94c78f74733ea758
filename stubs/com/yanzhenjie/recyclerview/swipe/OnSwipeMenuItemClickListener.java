// Replacement for the swipe-menu list (com.yanzhenjie recyclerview-swipe, the API version the code calls), not the library: only the members this project calls.
package com.yanzhenjie.recyclerview.swipe;

public interface OnSwipeMenuItemClickListener {
    /** direction: SwipeMenuRecyclerView.RIGHT_DIRECTION for the right menu. */
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}
