/*
 * Shows a list of bibs as rows. getView inflates bib_row only when no recycled view is given,
 * keeps the row's child views in a ViewHolder stored as the view's tag, sets the title at once and
 * passes the bib and holder to the current BibViewAsyncUpdater. refresh stops that updater and
 * puts in a new one with useCache off. stop only halts the current updater.
 */
package com.selsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.api.Bib;
import com.selsanex.async.BibViewAsyncUpdater;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of bibs: the title at once, then cover, rating and status from a BibViewAsyncUpdater.
 */
public class BibsListAdapter<T extends Bib> extends BaseAdapter {
	/**
	 * The child views of one bib_row. The holder is stored as the row's tag, so findViewById runs
	 * only when a row is inflated, not each time a recycled row is filled again.
	 */
	public static class ViewHolder {
		public ImageView image;
		public ProgressBar progress;
		public TextView status;
		public RatingBar bibRating;
		public TextView title;
	}

	private final Context context;
	/**
	 * setItems keeps the caller's list itself rather than a copy. Starts empty, so getCount is 0
	 * until then.
	 */
	private List<T> items = new ArrayList<T>();
	/**
	 * Not final because refresh replaces it. Every getView call goes through whichever updater is
	 * current at that moment.
	 */
	private BibViewAsyncUpdater updater;

	public BibsListAdapter(Context context) {
		this.context = context;
		updater = new BibViewAsyncUpdater(context);
	}

	public void setItems(List<T> items) {
		this.items = items;
		// This makes the list ask getCount and getView again for the new items.
		notifyDataSetChanged();
	}

	/** Drops what the rows have fetched, so they are filled from the server again. */
	public void refresh() {
		updater.stop();
		updater = new BibViewAsyncUpdater(context);
		// Only rows drawn after this go through the new, cache-less updater.
		updater.useCache = false;
	}

	public void stop() {
		updater.stop();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow an item when setItems reorders the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// A null convertView means a new row is needed; otherwise the recycled row's holder is
		// reused.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.bib_row, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.bib_image);
			holder.progress = (ProgressBar) view.findViewById(R.id.bib_progress);
			holder.status = (TextView) view.findViewById(R.id.bib_status);
			holder.bibRating = (RatingBar) view.findViewById(R.id.bib_rating);
			holder.title = (TextView) view.findViewById(R.id.bib_title);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		T bib = items.get(position);
		holder.title.setText(bib.getTitle());
		// The BcId is written on the image's tag before the updater is called, so the tag names
		// the bib this recycled view shows now, not the one it showed before.
		holder.image.setTag(bib.getBcId());
		updater.updateBibView(bib, holder);
		return view;
	}
}
