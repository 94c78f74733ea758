/*
 * Image view that always measures as a square, ignoring any size the parent offers; the side is
 * computed once from the screen width.
 */
package com.pelvavik.phone.growthalbum.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.pelvavik.phone.util.ScreenUtils;

public class SquareImageView extends AppCompatImageView {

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

		// Screen width minus the converted 8dp margin, split three ways with truncation: a width
		// of 1080 with a margin of 24 gives 352.
		itemSize = (ScreenUtils.getScreenSize(this.context)[0] - ScreenUtils.dpToPx(this.context, 8.0F)) / 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(itemSize, itemSize);
	}
}
