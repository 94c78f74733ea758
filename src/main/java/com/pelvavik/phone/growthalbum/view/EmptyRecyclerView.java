/*
 * Shows either this list or a separate empty view, and once both an adapter and an empty view are
 * set, only one of them is visible. setAdapter moves one shared observer from the old adapter to
 * the new one. Each change, insert or removal the adapter reports then re-runs updateEmptyState,
 * which flips both visibilities. setEmptyView and setAdapter also run it at once, so the order in
 * which they are called does not matter.
 */
package com.pelvavik.phone.growthalbum.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that swaps visibility with an optional empty view, based on the adapter's getItemCount()
 * minus extraItemCount.
 */
public class EmptyRecyclerView extends RecyclerView {

	private View emptyView;
	/**
	 * Number of adapter items that do not count as content in the empty test; set through
	 * setOtherItemNum.
	 */
	private int extraItemCount = 0;

	public EmptyRecyclerView(Context context) {
		super(context);
	}

	public EmptyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	final private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onChanged() {
			updateEmptyState();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			updateEmptyState();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			updateEmptyState();
		}
	};

	private void updateEmptyState() {
		// Does nothing until both an empty view and an adapter exist, so both views keep their
		// laid-out visibility until then.
		if (null != emptyView && null != getAdapter()) {
			// The empty view shows only when the result is exactly zero: getItemCount() of 1 with
			// extraItemCount 1 counts as empty.
			boolean emptyViewVisible = getAdapter().getItemCount() - extraItemCount == 0;
			emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
			setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void setAdapter(RecyclerView.Adapter newAdatper) {
		RecyclerView.Adapter oldAdapter = getAdapter();
		if (null != oldAdapter) {
			// Unregistering first stops a replaced adapter from still toggling these views.
			oldAdapter.unregisterAdapterDataObserver(dataObserver);
		}
		super.setAdapter(newAdatper);
		if (null != newAdatper) {
			newAdatper.registerAdapterDataObserver(dataObserver);
		}
		updateEmptyState();
	}

	public void setEmptyView(View newEmptyView) {
		if (null != emptyView) {
			emptyView.setVisibility(View.GONE);
		}
		this.emptyView = newEmptyView;
		updateEmptyState();
	}

	/**
	 * Only stores the count; visibility is not recomputed until the next adapter change,
	 * setAdapter or setEmptyView call.
	 */
	public void setOtherItemNum(int num) {
		extraItemCount = num;
	}
}
