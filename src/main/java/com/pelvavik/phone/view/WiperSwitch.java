/*
 * Reports only user toggles, because the listener is called from performClick, which setChecked
 * does not go through.
 */
package com.pelvavik.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * An on/off switch. The listener hears the user's taps only, not setChecked.
 */
public class WiperSwitch extends Switch {
    private OnChangedListener listener;

    public interface OnChangedListener {
        void onChanged(WiperSwitch wiperSwitch, boolean checkState);
    }

    public WiperSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // Switch's performClick toggles the checked state first, so isChecked below gives the new
        // state.
        boolean handled = super.performClick();
        if (listener != null) {
            listener.onChanged(this, isChecked());
        }
        return handled;
    }
}
