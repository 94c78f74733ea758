package com.pelvavik.phone.growthalbum.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.pelvavik.phone.util.ScreenUtils;

public class LabelTextView extends AppCompatTextView {

	Context context;
	int itemWidth;

	public LabelTextView(Context context) {
		this(context, null);
	}

	public LabelTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LabelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;

		// One third of the screen width less 8dp. With a 1080px screen and 24px for 8dp: (1080 -
		// 24) / 3 = 352. It is computed once, in the constructor.
		itemWidth = (ScreenUtils.getScreenSize(this.context)[0] - ScreenUtils.dpToPx(this.context, 8.0F)) / 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is fixed at itemWidth and the parent's width constraint is ignored; the text
		// is measured at that width under the parent's height constraint.
		super.onMeasure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
	}
}
