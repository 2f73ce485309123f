/*
 * Base screen for a list of checked-out items with a renew-all bar: a subclass supplies the items
 * through setCheckedItems, and the renew button runs RenewAllTask over them. The task renews the
 * items one by one in the background and collects failure messages with the titles they apply to.
 * It then shows either a success text or a grouped summary in an OK dialog, and reloads through
 * executeAfterAction. A rejected session stops the loop and hands over to checkSession on the main
 * thread.
 */
package com.selsanex.view.borrowing;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.selsanex.R;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCCheckedOutItem;
import com.selsanex.api.BCException;
import com.selsanex.view.BibListMenuActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BorrowingRenewAllActivity extends BibListMenuActivity<BCCheckedOutItem> implements
		View.OnClickListener {
	private List<BCCheckedOutItem> checkedItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean renew_disabled = getResources().getBoolean(R.bool.CCL_renew_disabled);
		//hide/show renew button according to bool resource value
		if(renew_disabled){
			findViewById(R.id.renew_all_bar).setVisibility(View.GONE);
		}else{
			findViewById(R.id.renew_button).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		// Nothing happens until a subclass has called setCheckedItems.
		if (checkedItems != null) {
			new RenewAllTask(checkedItems).execute();
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.borrowing_renew_all);
	}

	@Override
	public int getActionDialogTemplate() {
		return R.layout.action_dialog11;
	}

	public void setCheckedItems(List<BCCheckedOutItem> checkedItems) {
		this.checkedItems = checkedItems;
	}
	
	@Override
	public void executeAfterAction(boolean success) {
		startUpdate(true);
	}

	private class RenewAllTask extends AsyncTask<Void, Void, Map<String, List<String>>> {
		List<BCCheckedOutItem> items;

		public RenewAllTask(List<BCCheckedOutItem> items) {
			this.items = items;
		}

		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}
		
		@Override
		protected Map<String, List<String>> doInBackground(Void... params) {
			BCApi api = new BCApi();
			api.cacheIfPossible = false;
			Map<String, List<String>> errors = new HashMap<String, List<String>>();

			// Items are renewed one at a time. Failures are grouped by message with the titles
			// that got it. An item whose call throws is listed under the renewal failure message.
			for (BCCheckedOutItem item : items) {
				try {
					BCException result = api.renewItem(sessionManager.getSessionId(), item.getItemId());

					// A null result adds nothing to errors.
					if (result != null) {
						// an invalid session has to be checked again
						if (result.getType() != BCException.SESSION_INVALID) {
							if (errors.get(result.getMessage()) == null) {
								List<String> itemNames = new ArrayList<String>();
								itemNames.add(item.getTitle());
								errors.put(result.getMessage(), itemNames);
							} else {
								errors.get(result.getMessage()).add(item.getTitle());
							}
							Log.d("RenewResult", result.getMessage());
						} else {							
							BorrowingRenewAllActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									checkSession();
								}
							});
							// Returning null stops the loop; onPostExecute skips all of its work
							// for a null result.
							return null;
						}
					}
				} catch (Exception ex) {
					Log.e("BorrowingRenewAllActivity", "renew task issue", ex);
					String message = getString(R.string.hold_renew_error);
					if (errors.get(message) == null) {
						errors.put(message, new ArrayList<String>());
					}
					errors.get(message).add(item.getTitle());
				}
			}

			return errors;
		}

		@Override
		protected void onPostExecute(Map<String, List<String>> result) {
			if (result != null) {
				dismissProgress();
				
				showError();
				
				String resultText = getString(R.string.all_has_been_renewed);

				if(!result.isEmpty()) {
					StringBuilder errorMessage = new StringBuilder();

					// Each message is bold, followed by its titles in a paragraph; HashMap gives
					// no fixed order among messages. Titles A, B, C become "A, B, and C."; a
					// single title becomes "A."
					for (Map.Entry<String, List<String>> entry : result.entrySet()) {
						errorMessage.append("<b>").append(entry.getKey()).append("</b><p>");
						for (int i = 0; i < entry.getValue().size(); i++) {
							if (i != (entry.getValue().size() - 1)) {
								errorMessage.append(entry.getValue().get(i)).append(", ");
							} else {
								if (i > 0) {
									errorMessage.append("and ");
								}
								errorMessage.append(entry.getValue().get(i)).append(".");
							}
						}
						errorMessage.append("</p>");
					}

					resultText = errorMessage.toString();
				}
				showOkDialog(resultText);
				
				// Reloads the list after every completed run, whether or not any renewal failed.
				executeAfterAction(true);
				
				super.onPostExecute(result);
			}
		}
	}
}
