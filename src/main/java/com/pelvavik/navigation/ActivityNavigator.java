/*
 * Starts activities with a chosen transition animation. Each start method records the caller's
 * class in the intent under "lastActivityClass", starts the target, applies a transition by code
 * and then requests garbage collection. A nonzero code is also saved to PreferenceStore under
 * "anim_code" before it is mapped to animation resources.
 */
package com.pelvavik.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talnovan.android.core.prefs.PreferenceStore;
import com.pelvavik.phone.R;

public class ActivityNavigator {
	
	public static void collectGarbage() {
		Runtime.getRuntime().gc();
	}
	
	/**
	 * 为Activity制定过渡动画
	 * @param activity
	 * @param type
	 */
	public static void applyTransition(Activity activity , int type){
		int enter = R.anim.out_to_right ,
			exit  = R.anim.anim_none;
		// Code 0 skips both saving and overriding, leaving the system's default transition.
		if(type != 0){
			recordAnimCode(activity, type) ;
			switch(type){
				case 1 : enter = R.anim.out_to_left ;
				         exit  = R.anim.in_from_right ;
				     	 break;
				case 2 : exit = R.anim.in_from_left ; break ;
				case 3 : enter = R.anim.anim_exit ;
					     exit = R.anim.anim_enter ;
					     break ;
				case 4 : enter = R.anim.anim_exit_fast ;
					     exit = R.anim.anim_enter_fast ;
					     break ;
				case 5 : enter = R.anim.anim_none  ;
			             exit = R.anim.in_from_right  ;
					     break ;
				case 6 : break ;
				case 7 : enter = R.anim.anim_none ;
			             exit = R.anim.anim_show ;
					     break ;
				case 8 : enter = R.anim.anim_up_to_down_out ;
					     break ;
				case 9 : enter = R.anim.anim_none ;
						 exit = R.anim.anim_down_to_up_in ;
					     break ;
				case 10 : enter = R.anim.anim_down_to_up_out ;
				          exit = R.anim.anim_show ;
						  break ;
				case 11 : enter = R.anim.anim_hidden ;
			              exit = R.anim.anim_up_to_down_in ;
			              break ;
				// Unknown codes pass 0 for both, which turns off animation for this transition;
				// the code is still saved first.
				default : enter = 0 ; exit = 0 ; break ;
			}
			// overridePendingTransition takes the incoming animation first, so exit supplies the
			// incoming animation and enter the outgoing one; for code 1, in_from_right enters and
			// out_to_left leaves.
			activity.overridePendingTransition(exit,enter);
		}
	}
	
	public static void recordLastActivity(Activity activity , Intent intent) {
		intent.putExtra("lastActivityClass", activity.getClass()) ;
	}
	
	public static void startActivity(Activity activity , Class c , int type) {
		Intent intent = new Intent(activity, c) ;
		recordLastActivity(activity, intent) ;
		activity.startActivity(intent);
		// The transition must follow startActivity, because overridePendingTransition only affects
		// a transition that has already been requested.
		applyTransition(activity, type) ;
		collectGarbage() ;
	}
	
	public static void startActivityForResult(Activity activity , Class c , int requestCode , int type) {
		Intent intent = new Intent(activity, c) ;
		recordLastActivity(activity, intent) ;
		activity.startActivityForResult(intent , requestCode);
		applyTransition(activity, type) ;
		collectGarbage() ;
	}
	
	public static void startActivityWithIntent(Activity activity , Class c , Intent intent , int type ) {
		// The caller's intent is retargeted to c, so any extras already on it go along with it.
		intent.setClass(activity, c) ;
		recordLastActivity(activity, intent) ;
		activity.startActivity(intent);
		applyTransition(activity, type) ;
		collectGarbage() ;
	}
	
	public static void recordAnimCode(Context context , int animCode) {
		PreferenceStore.init(context) ;
		PreferenceStore.putInt("anim_code", animCode) ;
	}
	
}
