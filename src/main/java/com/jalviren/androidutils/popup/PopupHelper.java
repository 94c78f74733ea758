/*
 * Shows and hides PopupWindows built from named styles. registerStyle stores a Style under its
 * name; show and dismiss only post messages to a static Handler, whose handleMessage inflates the
 * style's layout, fills its text view and anchors it at the bottom of the activity's decor view.
 * The window is kept in a map keyed by activity so dismiss can find it later. A style must be
 * registered before show is called with its name, or the show message is dropped. The Handler is
 * created when the class loads, so messages run on that thread's looper.
 */
package com.jalviren.androidutils.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalviren.androidutils.tools.LogUtils;
import com.jalviren.androidutils.os.BundleObject;

import java.util.HashMap;
import java.util.Map;

public class PopupHelper {

	private static Map<String , Style> styles = new HashMap<String , Style>() ;
	
	/**
	 * Holds each activity's most recently shown window; a second show for the same activity
	 * replaces the entry, so dismiss closes only the latest one.
	 */
	private static Map<Context , PopupWindow> popups = new HashMap<Context , PopupWindow>() ;
	
	public static Style registerStyle(String name , int layoutId , int gravity , int textViewId ,int x , int y , int width ,int height , String message) {
		LogUtils.log("LoadingHelper" , "注册弹出窗口" + name + "对话框") ;
		Style style = new Style(name, layoutId, gravity, textViewId, x, y, width, height, message) ;
		styles.put(name, style) ;
		return style ;
	}

	/**
	 * Dismissal is queued behind any pending show for the same activity, because both go through
	 * the same handler in order.
	 */
	public static void dismiss(Context context) {
		Message message = new Message() ;
		message.what = MSG_DISMISS ;
		message.obj = context ;
		handler.sendMessage(message) ;
	}
	
	/**
	 * An unknown style name stores null, which the handler then ignores.
	 */
	public static void show(Context context , String styleName) {
		Style style = styles.get(styleName) ;
		BundleObject bo = new BundleObject() ;
		bo.put("style", style) ;
		bo.put("context", context) ;
		Message message = new Message() ;
		message.what = MSG_SHOW ;
		message.obj = bo ;
		handler.sendMessage(message) ;
	}
	
	public static boolean hasStyle(String name) {
		return styles.containsKey(name) ;
	}
	
	private final static int MSG_DISMISS = 0 ;
	private final static int MSG_SHOW = 1 ;
	
	private static Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			if(msg.what == MSG_SHOW) {
				BundleObject bo = (BundleObject) msg.obj ;
				Style style = (Style) bo.get("style") ;
				// The context passed to show must be an Activity, or this cast throws
				// ClassCastException on the handler's thread.
				Activity activity =  (Activity) bo.get("context") ;
				if(activity == null || style == null) {
					return ;
				}
				
				PopupWindow pw = new PopupWindow(activity.getLayoutInflater().inflate(style.getLayoutId(), null),style.getWidth(), style.getHeight());
				if (style != null) {
					View sView = pw.getContentView() ;
					ViewGroup.LayoutParams lp =new ViewGroup.LayoutParams(style.getWidth(), style.getHeight()) ;
					TextView sview_text = ((TextView)sView.findViewById(style.getTextViewId()));
					if(sview_text != null) {
						sview_text.setText(style.getMessage()) ;
					}
					pw.setOutsideTouchable(false);
					if(activity != null) {
						try {
							// Finishing activities are skipped; if showAtLocation throws, the
							// error goes to LogUtils.log and the window is not recorded, so a
							// later dismiss finds nothing.
							if(!activity.isFinishing()) {
								pw.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, style.getX(), style.getY());
								popups.put(activity, pw) ;
							}
						} catch (Exception e) {
							LogUtils.log(e) ;
						}
					}
				}
			}else if(msg.what == MSG_DISMISS) {
				if(msg.obj != null) {
					// Looks up by the same context object that was passed to show; a context that
					// was never shown finds nothing, and nothing happens.
					PopupWindow pw = popups.get(msg.obj) ;
					if(pw != null) {
						try {
							pw.dismiss() ;
						} catch (Exception e) {
							LogUtils.log(e) ;
						}
					}
				}
			}
		}
	} ;
	
	/**
	 * Fixed set of layout id, text view id, offset, size and message used to build one popup.
	 */
	public static class Style {
		private String name ;
		private int layoutId ;
		private int gravity ;
		private int textViewId ;
		private int x ;
		private int y ;
		private int width ;
		private int height ;
		private String message ;
		public Style(String name, int layoutId, int gravity, int textViewId, int x, int y, int width,
				int height, String message) {
			super();
			this.name = name;
			this.layoutId = layoutId;
			this.gravity = gravity;
			this.textViewId = textViewId;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.message = message;
		}
		public int getLayoutId() {
			return layoutId;
		}
		public int getTextViewId() {
			return textViewId;
		}
		public int getX() {
			return x;
		}
		public int getY() {
			return y;
		}
		public int getWidth() {
			return width;
		}
		public int getHeight() {
			return height;
		}
		public String getMessage() {
			return message;
		}
	}
	
}
