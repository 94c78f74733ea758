package com.pelvavik.phone.growthalbum.view;

import android.content.Context;
import android.support.v7.widget.q;
import android.util.AttributeSet;

import com.pelvavik.phone.growthalbum.util.DisplayUtils;

public class SquareImageView extends q {

	Context context;
	int itemSize;

	public SquareImageView(Context context) {
		this(context, null);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;

		// Same three-column size as LabelTextView. For example, 1080px wide with 24px for 8dp
		// gives 352.
		itemSize = (DisplayUtils.getScreenWidth(this.context) - DisplayUtils.dipToPx(this.context, 8.0F)) / 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width and height both use itemSize, so the view is always square.
		setMeasuredDimension(itemSize, itemSize);
	}
}
