package com.selsanex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import com.selsanex.R;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.NavigationManager;
import com.selsanex.manager.NetworkManager;
import com.selsanex.manager.SessionManager;
import com.selsanex.utils.LogUtils;

/**
 * Base of the screens: the managers, a progress dialog, an error kept from a background thread
 * until showError, and the session checks.
 */
public abstract class ImageHeaderActivity extends Activity {
	protected SessionManager sessionManager;
	protected NetworkManager networkManager;
	protected NavigationManager navigationManager = new NavigationManager();

	private ProgressDialog progressDialog;
	private volatile Exception error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sessionManager = ApplicationManager.getInstance().getSessionManager();
		networkManager = ApplicationManager.getInstance().getNetworkManager();
		setView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.d("show " + getPageName());
		sessionManager.verifySessionOnActivityResume();
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();
	}

	/** Sets the content view; runs in onCreate before the subclass looks its views up. */
	protected abstract void setView();

	public String getPageName() {
		return "/" + getClass().getSimpleName();
	}

	public void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** Keeps the error (from any thread) for the next showError. */
	public void setError(Exception e) {
		error = e;
	}

	public void showError() {
		Exception e = error;
		if (e != null) {
			error = null;
			String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
			Toast.makeText(this, getString(R.string.error_message, message), Toast.LENGTH_LONG).show();
		}
	}

	@SuppressWarnings("deprecation")
	public void showOkDialog(String html) {
		new AlertDialog.Builder(this).setMessage(Html.fromHtml(html))
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** A renewal stopped by an expired session leaves its progress up: close it first. */
	public void checkSession() {
		dismissProgress();
		sessionManager.verifySession();
	}
}
