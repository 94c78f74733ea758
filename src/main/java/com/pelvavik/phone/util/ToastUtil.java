/*
 * Shows toasts through cached Toast objects that are reused, all centred. showToast uses a plain
 * short toast. showTextToast and showCenterToast share one long toast with a custom layout. Reuse
 * means a new message replaces the text instead of adding a second toast.
 */
package com.pelvavik.phone.util;

import gallara.core.AgoraApplication;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvavik.phone.R;

public class ToastUtil {
	public static Toast toast;
	private static Toast customToast;
	private static TextView toastText;

	public static void showToast(Context context, String content) {
		if (toast == null) {
			// Built on the application instance rather than the passed context. "" + content turns
			// null into "null".
			toast = Toast.makeText(AgoraApplication.getInstance(), "" + content, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER,0,0);
		} else {
			toast.setText("" + content);
		}
		toast.show();

	}

	public static void showTextToast(String content) {
		if (customToast == null) {
			customToast = new Toast(AgoraApplication.getInstance());
			View view = View.inflate(AgoraApplication.getInstance(), R.layout.toast_layout, null);
			toastText = (TextView) view.findViewById(R.id.tv_toast_content);
			customToast.setView(view);
			customToast.setDuration(Toast.LENGTH_LONG);
			customToast.setGravity(Gravity.CENTER,0,0);
		}
		// customToast and toastText are set together, so after the first call only the text
		// changes.
		if(toastText!=null)
			toastText.setText("" + content);
		customToast.show();
	}


	public static void showCenterToast(Context context, String content) {
		if (customToast == null) {
			customToast = new Toast(AgoraApplication.getInstance());
			View view = View.inflate(AgoraApplication.getInstance(), R.layout.toast_layout, null);
			toastText = (TextView) view.findViewById(R.id.tv_toast_content);
			customToast.setView(view);
			customToast.setDuration(Toast.LENGTH_LONG);
			customToast.setGravity(Gravity.CENTER,0,0);
		}
		if(toastText!=null)
			toastText.setText("" + content);
		customToast.show();
	}

}
