// Replacement for the swipe-menu list (com.yanzhenjie recyclerview-swipe, the API version the code calls), not the library: only the members this project calls.
package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Adapter whose rows carry the menu the list's SwipeMenuCreator makes: the row's content is as wide
 * as the list and the right menu's buttons sit beyond it, shown by swiping the row to the left.
 */
public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    /** realContentView is the row: the content view, inside its menu's row when the list has a menu creator. */
    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View content = onCreateContentView(parent, viewType);
        if (!(parent instanceof SwipeMenuRecyclerView) || ((SwipeMenuRecyclerView) parent).menuCreator == null) {
            return onCompatCreateViewHolder(content, viewType);
        }
        SwipeMenuRecyclerView list = (SwipeMenuRecyclerView) parent;
        SwipeMenu rightMenu = new SwipeMenu();
        list.menuCreator.onCreateMenu(new SwipeMenu(), rightMenu, viewType);
        HorizontalScrollView row = new HorizontalScrollView(parent.getContext()) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                boolean handled = super.onTouchEvent(ev);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    int menuWidth = getChildAt(0).getWidth() - getWidth();
                    smoothScrollTo(getScrollX() * 2 > menuWidth ? menuWidth : 0, 0);   // all open or all closed
                }
                return handled;
            }
        };
        row.setHorizontalScrollBarEnabled(false);
        int height = content.getLayoutParams() != null ? content.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT;
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        LinearLayout line = new LinearLayout(parent.getContext());
        int width = parent.getWidth() > 0 ? parent.getWidth() : parent.getResources().getDisplayMetrics().widthPixels;
        line.addView(content, new LinearLayout.LayoutParams(width, height));
        for (int i = 0; i < rightMenu.getMenuItems().size(); i++) {
            int menuPosition = i;
            View button = rightMenu.getMenuItems().get(i).createView();
            button.setOnClickListener(v -> {
                if (list.menuItemClickListener != null) {
                    list.menuItemClickListener.onItemClick(() -> row.smoothScrollTo(0, 0),
                            list.getChildAdapterPosition(row), menuPosition, SwipeMenuRecyclerView.RIGHT_DIRECTION);
                }
            });
            line.addView(button);
        }
        row.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return onCompatCreateViewHolder(row, viewType);
    }

    @Override
    public void onViewRecycled(VH holder) {
        holder.itemView.scrollTo(0, 0);     // a row shown again starts closed
    }
}
