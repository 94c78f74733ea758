/*
 * Inflates the two-button layout in the constructor, so findViewById works in the setters right
 * after construction. One listener serves both buttons, and null-checked static helpers show or
 * hide any Dialog.
 */
package com.pelvavik.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelvavik.phone.R;

/**
 * A question with two buttons, btn_left (cancel) and btn_right (confirm).
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        super(context, R.style.Theme_MyDialog_Shape_Transparent_Fillet);
        setContentView(R.layout.dialog_with_two_btn);
    }

    public void setTitleText(int resId) {
        ((TextView) findViewById(R.id.tv_title)).setText(resId);
    }

    /**
     * Both buttons share the listener, so it must tell them apart by view id. Nothing here
     * dismisses the dialog.
     */
    public void setOnButtonClickListener(View.OnClickListener listener) {
        findViewById(R.id.btn_left).setOnClickListener(listener);
        findViewById(R.id.btn_right).setOnClickListener(listener);
    }

    /**
     * A null dialog, or one already showing, is left as it is.
     */
    public static void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
