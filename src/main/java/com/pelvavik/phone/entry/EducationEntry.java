/*
 * Opens the education screen, picking between two activity classes by the global
 * Constants.Types.typeOne value; when that value is neither 0 nor 1, openEducation starts nothing.
 */
package com.pelvavik.phone.entry;

import android.app.Activity;

import com.pelvavik.phone.EducationContentActivity_;
import com.pelvavik.phone.activity.ECPlayPelvavikLocalFileActivity;
import com.pelvavik.phone.util.Constants;

public class EducationEntry extends BaseEntry {

	public static void openEducation(Activity context) {
		if(Constants.Types.typeOne == 0){
			EducationEntry.launch(context, EducationContentActivity_.class, 5);
		}else if(Constants.Types.typeOne == 1){
			EducationEntry.launch(context, ECPlayPelvavikLocalFileActivity.class, 5);
		}
	}
	
}
