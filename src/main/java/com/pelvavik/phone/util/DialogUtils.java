/*
 * Builds and shows dialogs from app layouts with one transparent rounded theme.
 * showOrUpdateProgress inflates a new progress dialog only when passed null, keeps its label in a
 * static field, and on later calls with that dialog just changes the text; showProgress always
 * builds a fresh one. showTwoButtonDialog sizes its window to the screen width and sends both
 * button clicks to one listener, and showDialog and dismissDialog act only on a non-null dialog in
 * the opposite state.
 */
package com.pelvavik.phone.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvavik.phone.R;

public class DialogUtils {

    /**
     * Label of the progress dialog most recently created by showOrUpdateProgress; passing any
     * other dialog updates this label, and a non-null dialog passed before any creation throws
     * NullPointerException.
     */
    private static TextView nameView;
    private static String tag = DialogUtils.class.getSimpleName();

    public static Dialog showOrUpdateProgress(Context context, Dialog dialog, String message) {

        if(dialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_common_with_progressbar_tv, null);
            dialog = new Dialog(context, R.style.Theme_MyDialog_Shape_Transparent_Fillet);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            nameView = (TextView)view.findViewById(R.id.tv_name);
        }
        // Concatenation turns a null message into the text "null".
        nameView.setText(""+message);

        Logger.debug("ONE_DRIVER", tag + ">>>content:" + message);
        // Shows only if not already showing, so repeated calls with one dialog just refresh the
        // text.
        DialogUtils.showDialog(dialog);

        return dialog;
    }

    /**
     * Does not set nameView, so its label cannot be changed through showOrUpdateProgress.
     */
    public static Dialog showProgress(Context context, String message) {

        Dialog dialog;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common_with_progressbar_tv, null);
        dialog = new Dialog(context, R.style.Theme_MyDialog_Shape_Transparent_Fillet);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        TextView name_view = (TextView)view.findViewById(R.id.tv_name);
        name_view.setText(""+message);

        dialog.show();

        return dialog;
    }

    /**
     * 显示两个按钮的AlertDialog
     * @param context
     * @param title 标题
     * @param left 左按钮文字
     * @param right 右按钮文字
     * @param listener 点击监听器
     * @return
     */
    public static Dialog showTwoButtonDialog(Context context, String title, String left, String right, View.OnClickListener listener) {

        View view   = LayoutInflater.from(context).inflate(R.layout.dialog_with_two_btn, null);
        Dialog dialog   = new Dialog(context, R.style.Theme_MyDialog_Shape_Transparent_Fillet);
        dialog.setContentView(view);
        dialog.setCancelable(true);

        Window mWindow      = dialog.getWindow();
        WindowManager.LayoutParams lp  = mWindow.getAttributes();
        // Multiplies before the integer division: a 1080-pixel-wide screen gives 1080 * 19 / 20 =
        // 1026.
        lp.width            = (ScreenUtils.getScreenSize(context)[0]) * 19 / 20;
        lp.height           = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha            = 0.8f;
        lp.gravity          = Gravity.CENTER;
        mWindow.setAttributes(lp);

        // Both buttons share the listener, which must tell them apart by the clicked view's id.
        view.findViewById(R.id.btn_left).setOnClickListener(listener);
        view.findViewById(R.id.btn_right).setOnClickListener(listener);
        TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        TextView btn_left = (TextView)view.findViewById(R.id.btn_left);
        btn_left.setText(left);
        TextView btn_right = (TextView)view.findViewById(R.id.btn_right);
        btn_right.setText(right);
        dialog.show();
        return dialog;
    }

    public static void showDialog(Dialog dialog) {
        if(dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismissDialog(Dialog dialog) {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
