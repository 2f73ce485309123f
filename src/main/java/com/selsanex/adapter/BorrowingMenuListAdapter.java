/*
 * Fills the rows of one section of the borrowing menu from a table of {text, icon} pairs. The
 * counts, fines and next due date come through separate setters, and none of the setters calls
 * notifyDataSetChanged. getView reads borrowingData at the same position as menuTexts, so the two
 * arrays must list rows in the same order. The text resource of a row decides its kind.
 */
package com.selsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsanex.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Rows of one section of the borrowing menu: icon, label and count. The next due row adds the
 * date, the fines row shows the amount and the recent returns row no count. getView fills a
 * given convertView in place.
 */
public class BorrowingMenuListAdapter extends BaseAdapter {
	/** Counts by row; -1 while unknown. */
	public int[] borrowingData;

	private final Context context;
	/**
	 * Starts as an empty table, so getCount is 0 until setMenuTexts is called.
	 */
	private int[][] menuTexts = new int[0][];
	/**
	 * -1 means unset. Any value at or below 0 shows no amount.
	 */
	private double fines = -1;
	/**
	 * Null hides the date on the next due row.
	 */
	private Date nextDueDate;

	public BorrowingMenuListAdapter(Context context) {
		this.context = context;
	}

	/** Rows of {text resource, icon drawable or -1}. */
	public void setMenuTexts(int[][] menuTexts) {
		this.menuTexts = menuTexts;
	}

	public void setBorrowingData(int[] borrowingData) {
		this.borrowingData = borrowingData;
	}

	public void setFines(double fines) {
		this.fines = fines;
	}

	public double getFines() {
		return fines;
	}

	public void setNextDueDate(Date nextDueDate) {
		this.nextDueDate = nextDueDate;
	}

	@Override
	public int getCount() {
		return menuTexts.length;
	}

	@Override
	public Object getItem(int position) {
		return menuTexts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused row keeps what it showed before, so getView sets the icon visibility, the count
		// and the date on every call.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.borrowing_menu_row, parent, false);
		int text = menuTexts[position][0];
		int icon = menuTexts[position][1];
		ImageView iconView = (ImageView) view.findViewById(R.id.menu_icon);
		// With -1 the old image is left in place but hidden. INVISIBLE still takes up space, so
		// labels stay aligned across rows.
		if (icon != -1) {
			iconView.setImageResource(icon);
		}
		iconView.setVisibility(icon != -1 ? View.VISIBLE : View.INVISIBLE);
		((TextView) view.findViewById(R.id.menu_label)).setText(text);

		// A missing array or a position past its end counts as unknown. With borrowingData of
		// length 2, position 3 gives -1 and an empty count.
		int count = borrowingData != null && position < borrowingData.length ? borrowingData[position] : -1;
		String countText = "";
		if (text == R.string.fines) {
			// A fines value of 12.5 shows as "$12.50". A value of 0, or the unset -1, shows
			// nothing.
			countText = fines > 0 ? NumberFormat.getCurrencyInstance(Locale.US).format(fines) : "";
		} else if (text != R.string.recent_returns && count >= 0) {
			countText = String.valueOf(count);
		}
		((TextView) view.findViewById(R.id.menu_count)).setText(countText);

		TextView dateView = (TextView) view.findViewById(R.id.menu_date);
		// The date shows only if something is due and a date is set. A count of 0 makes the view
		// GONE, so it takes no space.
		boolean showDate = text == R.string.next_due && count > 0 && nextDueDate != null;
		dateView.setText(showDate ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(nextDueDate) : "");
		dateView.setVisibility(showDate ? View.VISIBLE : View.GONE);
		return view;
	}
}
