package com.selsanex.view.widget;

import android.content.Context;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * NetworkManager sets the spinner from background threads: such calls are posted to the UI
 * thread, and only the latest state posted is applied.
 */
public class BCSwipeRefreshLayout extends SwipeRefreshLayout {
	private volatile boolean postedRefreshing;

	private final Runnable applyPosted = new Runnable() {
		@Override
		public void run() {
			BCSwipeRefreshLayout.super.setRefreshing(postedRefreshing);
		}
	};

	public BCSwipeRefreshLayout(Context context) {
		super(context);
	}

	public BCSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setRefreshing(boolean refreshing) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.setRefreshing(refreshing);
		} else {
			postedRefreshing = refreshing;
			removeCallbacks(applyPosted);
			post(applyPosted);
		}
	}

	/** Stops the spinner now, dropping any state still posted from a background thread. */
	public void stopRefreshingImmediately() {
		removeCallbacks(applyPosted);
		super.setRefreshing(false);
	}
}
