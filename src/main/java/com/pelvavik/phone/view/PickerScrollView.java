package com.pelvavik.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one text of a list and shows it. Dragging up or down moves the selection by one item per
 * line of text dragged, a tap moves it to the next item (after the last comes the first). The
 * listener hears the user's changes only, not setSelected.
 */
public class PickerScrollView extends TextView {
    private List<String> data = new ArrayList<>();
    private int selected;
    private OnSelectListener listener;
    private float downY;

    public interface OnSelectListener {
        void onSelect(String text);
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    public void setData(List<String> data) {
        this.data = data;
        setSelected(0);
    }

    public void setSelected(int position) {
        selected = position;
        setText(data.isEmpty() ? "" : data.get(position));
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private void move(int steps) {
        if (data.isEmpty()) {
            return;
        }
        setSelected(Math.floorMod(selected + steps, data.size()));
        if (listener != null) {
            listener.onSelect(data.get(selected));
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        move(1);
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        int steps = (int) ((downY - event.getY()) / getLineHeight());
        if (event.getActionMasked() == MotionEvent.ACTION_UP && steps != 0) {
            setPressed(false);
            move(steps);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
