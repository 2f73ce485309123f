/*
 * Fills list rows with a bib's cover, rating and availability status, loading each bib's data off
 * the UI thread once and caching it by bcId. updateBibView applies a cached BibNode at once.
 * Otherwise it starts a BibViewAsyncTask that fetches the image, rating, rollup status and hold
 * id, caches the node and hands a BibHolderUpdater back for the UI thread. Rows are matched
 * through the image view's tag, which must hold the bib's bcId, so a recycled row does not get
 * another bib's data. start prunes finished tasks and stop cancels them all.
 */
package com.selsanex.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.selsanex.adapter.BibsListAdapter;
import com.selsanex.api.BCApi;
import com.selsanex.api.Bib;
import com.selsanex.api.Format;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.NetworkManager;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.StringUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BibViewAsyncUpdater {

	/**
	 * Background tasks write this map while the caller reads it, hence the synchronized wrapper.
	 * Soft references let the runtime reclaim nodes under memory pressure, and a cleared entry
	 * just triggers a new fetch.
	 */
	private final Map<String, SoftReference<BibNode>> nodeCache = Collections.synchronizedMap(
			new HashMap<String, SoftReference<BibNode>>());

	private final BCApi api = new BCApi();
	private final NetworkManager networkManager;

	private List<BibViewAsyncTask> bibViewAsyncTasks = new ArrayList<BibViewAsyncTask>();

	/**
	 * Copied into the shared BCApi's cacheIfPossible each time a task starts.
	 */
	public boolean useCache = true;

	public BibViewAsyncUpdater(final Context context) {
		networkManager = ApplicationManager.getInstance().getNetworkManager();
	}

	public void updateBibView(final Bib bib,
			final BibsListAdapter.ViewHolder holder) {
		// Resets the row first so a reused row shows progress instead of the previous bib's cover
		// and status while loading.
		holder.image.setVisibility(View.GONE);
		holder.progress.setVisibility(View.VISIBLE);
		if (holder.status != null) {
			holder.status.setText("");
		}
		final String bcId = bib.getBcId();
		final SoftReference<BibNode> nodeReference = nodeCache.get(bcId);
		final BibNode node = nodeReference != null ? nodeReference.get() : null;
		if (node != null) {
			updateViewHolder(holder, node);
		} else {
			final BibItem bibItem = new BibItem(bib, holder);
			BibViewAsyncTask bibViewAsyncTask = new BibViewAsyncTask();
			bibViewAsyncTask.execute(bibItem);
			bibViewAsyncTasks.add(bibViewAsyncTask);
		}
	}

	public void stop() {
		cleanUpAsyncTaskArray(true);
	}

	private void cleanUpAsyncTaskArray()
	{
		cleanUpAsyncTaskArray(false);
	}
	private void cleanUpAsyncTaskArray(boolean deleteAll) {
		Iterator<BibViewAsyncTask> i = bibViewAsyncTasks.iterator();
		while (i.hasNext()) {
			BibViewAsyncTask b = i.next();
			// deleteAll cancels with interruption and drops every task; otherwise only FINISHED
			// tasks are dropped, so a cancelled task stays listed until it finishes.
			if (deleteAll || b.getStatus() == AsyncTask.Status.FINISHED) {
				if (deleteAll) {
					b.cancel(true);
				}
				i.remove();
			}
		}
	}

	public void start() {
		cleanUpAsyncTaskArray();
	}

	@SuppressWarnings("unused")
	private void dispose() {
		for (final SoftReference<BibNode> nodeReference : nodeCache.values()) {
			final BibNode node = nodeReference.get();
			if (node != null) {
				node.bitmap.recycle();
				node.bitmap = null;
			}
		}
		nodeCache.clear();
	}

	private void updateViewHolder(final BibsListAdapter.ViewHolder holder,
			final BibNode node) {
		holder.progress.setVisibility(View.GONE);
		holder.image.setImageBitmap(node.bitmap);
		holder.image.setVisibility(View.VISIBLE);
		// The rating and status views may be null in the holder and are then skipped.
		if(holder.bibRating != null) {
			holder.bibRating.setProgress(node.bibRating);
		}
		if (holder.status != null) {
			holder.status.setText(node.status.toString());
			holder.status.setTextColor(node.status.getColor());
		}
	}

	private class BibViewAsyncTask extends
			AsyncTask<BibItem, Void, BibHolderUpdater> {
		private String bcId;

		@Override
		protected BibHolderUpdater doInBackground(BibItem... params) {
			int bibRating;
			api.cacheIfPossible = useCache;
			try {
				final BibItem bibItem = params[0];
				final BibsListAdapter.ViewHolder holder = bibItem.holder;
				final String bcId = bibItem.bib.getBcId();
				this.bcId = bcId;

				// Cancellation is checked between network steps so a cancelled task stops before
				// its next request.
				if (this.isCancelled()) {
					return null;
				}

				String url = bibItem.bib.getImageUrl();
				// The bib's own image URL is preferred; the API builds one from the bcId only when
				// it is missing.
				if(StringUtils.isNullOrEmpty(url)) {
					url = api.getImageUrl(bcId, 100,
							150);
				}
				Bitmap bitmap = null;
				if (!StringUtils.isNullOrEmpty(url)) {
					try {
						bitmap = networkManager.createBitmap(url);
					} catch (final Exception e) {
						LogUtils.d("get bib image", e);
					}
				}

				// A missing bitmap, or one a single pixel wide or high, is replaced by the
				// format's bitmap.
				if (bitmap == null || bitmap.getHeight() == 1 || bitmap.getWidth() == 1) {
					final Format format = bibItem.bib.getFormat();
					bitmap = format.getBitmap();
				}

				try {
					if (this.isCancelled()) {
						return null;
					}
					String ratingStr = api.getItemRating(bcId);
					// Ratings are halved and rounded: 7 gives 3.5, which rounds to 4. Any failure,
					// including a non-numeric reply, gives 0.
					bibRating = Math.round(Float.parseFloat(ratingStr) / 2);
				} catch (final Exception e) {
					bibRating = 0;
				}

				String status = null;
				if (this.isCancelled()) {
					return null;
				}
				// Rollup status is fetched only for non-downloadable formats; otherwise null goes
				// to Status.fromCode.
				if (!bibItem.bib.getFormat().isDownloadable()) {
					status = api.getRollupStatus(bcId);
				}
				
				String sessId = ApplicationManager.getInstance()
						.getSessionManager().getSessionId();
				// Runs only with a session and while no hold id is known, and it updates the Bib
				// itself, so holded records whether an id came back.
				if (sessId != null && bibItem.bib.getHoldId() == null) {
					bibItem.bib.setHoldId(api.isAlreadyItemHolded(sessId,
							bcId));
					bibItem.bib
							.setHolded(bibItem.bib.getHoldId() != null);
				}
				final BibNode node = new BibNode();
				node.bitmap = bitmap;
				node.status = com.selsanex.api.Status.fromCode(status);
				node.bibRating = bibRating;
				
				// Cached even when the row has moved on, so the next bind of this bib needs no
				// fetch.
				nodeCache.put(bcId, new SoftReference<BibNode>(node));
				final Object tag = holder.image.getTag();
				if (tag != null && tag.equals(bcId)) {
					return new BibHolderUpdater(holder, node);
				}
			} catch (Exception e) {
				// Any other failure is logged, and the row is left as updateBibView set it, with
				// progress showing.
				LogUtils.d("update bib view", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(BibHolderUpdater updater) {
			super.onPostExecute(updater);
			// Null means the task was cancelled, failed, or the row now shows another bib. The tag is
			// checked again, since the row may have been reused while the task finished.
			if (updater != null && bcId.equals(updater.holder.image.getTag())) {
				updater.run();
			}
		}

	}

	private class BibHolderUpdater implements Runnable {
		private BibsListAdapter.ViewHolder holder;
		private BibNode node;

		public BibHolderUpdater(final BibsListAdapter.ViewHolder holder,
				final BibNode node) {
			this.holder = holder;
			this.node = node;
		}

		@Override
		public void run() {
			updateViewHolder(holder, node);
		}

	}

	private static class BibItem {
		private Bib bib;
		private BibsListAdapter.ViewHolder holder;

		public BibItem(final Bib bib, final BibsListAdapter.ViewHolder holder) {
			this.bib = bib;
			this.holder = holder;
		}
	}

	private static class BibNode {
		private Bitmap bitmap;
		private com.selsanex.api.Status status;
		private int bibRating;
	}
}
