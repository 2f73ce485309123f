/*
 * Runs a list screen whose rows come from loadItems on an AsyncTask. onResume starts the first
 * load, startUpdate cancels any running load before starting a new one, and onPostExecute hands
 * the rows to the adapter on the UI thread. A load error is stored with setError in the background
 * and toasted by showError once the progress dialog closes.
 */
package com.selsanex.view;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.adapter.BibsListAdapter;
import com.selsanex.api.Bib;
import com.selsanex.utils.LogUtils;

import java.util.List;

/**
 * A list screen of bibs, loaded on a background task by loadItems. A tapped row opens the dialog
 * of getActionDialogTemplate.
 */
public abstract class BibListMenuActivity<T extends Bib> extends ImageHeaderActivity {
	private BibsListAdapter<T> adapter;
	private LoadTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new BibsListAdapter<T>(this);
		ListView list = (ListView) findViewById(R.id.bib_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showActionDialog(adapter.getItem(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads only the first time, because a filled adapter or a load already running means
		// returning to the screen keeps the rows.
		if (adapter.getCount() == 0 && loadTask == null) {
			startUpdate(false);
		}
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		adapter.stop();
		super.onDestroy();
	}

	@Override
	protected void setView() {
		setContentView(R.layout.bib_list);
	}

	/** Runs on a background thread; returns the items to list. */
	protected abstract List<T> loadItems() throws Exception;

	/** (Re)loads the list; refresh also fetches the rows' covers, ratings and statuses again. */
	public void startUpdate(boolean refresh) {
		// At most one load runs, and AsyncTask skips onPostExecute for a cancelled task, so an old
		// load cannot overwrite newer rows.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		if (refresh) {
			adapter.refresh();
		}
		loadTask = new LoadTask();
		loadTask.execute();
	}

	public int getActionDialogTemplate() {
		return R.layout.action_dialog11;
	}

	/** Called once an action on the list is done. */
	public void executeAfterAction(boolean success) {
		startUpdate(true);
	}

	private void showActionDialog(T item) {
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(getActionDialogTemplate());
		((TextView) dialog.findViewById(R.id.action_dialog_title)).setText(item.getTitle());
		dialog.show();
	}

	private class LoadTask extends AsyncTask<Void, Void, List<T>> {
		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected List<T> doInBackground(Void... params) {
			try {
				return loadItems();
			} catch (Exception e) {
				LogUtils.d("load " + getPageName(), e);
				setError(e);
				// Null tells onPostExecute to keep the current rows, and the stored error is shown
				// there.
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<T> items) {
			// Cleared first so that a later onResume or startUpdate sees no load running.
			loadTask = null;
			dismissProgress();
			if (items != null) {
				adapter.setItems(items);
			}
			showError();
		}
	}
}
