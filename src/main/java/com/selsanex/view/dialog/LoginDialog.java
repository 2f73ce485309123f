/*
 * Collects a username and PIN, checks them locally with the session manager, then signs in on an
 * AsyncTask and handles the answer on the UI thread. On success the session id and user go to the
 * session manager and the credentials are saved for the next showing. The dialog then closes and
 * the listener, if set, is told.
 */
package com.selsanex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCException;
import com.selsanex.api.BCObject;
import com.selsanex.api.BCUser;
import com.selsanex.listeners.OnLoggedInListener;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.PreferenceManager;
import com.selsanex.manager.SessionManager;
import com.selsanex.utils.LogUtils;

/**
 * Sign-in with username and PIN. The last ones that signed in are filled in when shown.
 */
public class LoginDialog extends Dialog {
	private final EditText usernameView;
	private final EditText pinView;
	private final TextView messageView;
	private final PreferenceManager preferences;
	private OnLoggedInListener onLoggedInListener;

	public LoginDialog(Context context) {
		super(context);
		setContentView(R.layout.login_dialog);
		setTitle(R.string.sign_in);
		usernameView = (EditText) findViewById(R.id.login_username);
		pinView = (EditText) findViewById(R.id.login_pin);
		messageView = (TextView) findViewById(R.id.login_message);
		preferences = new PreferenceManager(context);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});
	}

	public void setOnLoggedInListener(OnLoggedInListener onLoggedInListener) {
		this.onLoggedInListener = onLoggedInListener;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the dialog is shown, so the fields show the last saved credentials and
		// any earlier message is cleared.
		usernameView.setText(preferences.getValue(PreferenceManager.USERNAME));
		pinView.setText(preferences.getValue(PreferenceManager.PASSWORD));
		messageView.setText("");
	}

	private void signIn() {
		String username = usernameView.getText().toString();
		String pin = pinView.getText().toString();
		int messageId = ApplicationManager.getInstance().getSessionManager().validateCredentials(username, pin);
		// validateCredentials returns a string resource id naming the problem, or -1 when the
		// fields may be sent.
		if (messageId != -1) {
			messageView.setText(messageId);
		} else {
			messageView.setText("");
			// The trimmed values are the ones sent and, on success, saved, while validation saw
			// the raw text.
			new LoginTask(username.trim(), pin.trim()).execute();
		}
	}

	private class LoginTask extends AsyncTask<Void, Void, BCObject> {
		private final String username;
		private final String pin;

		LoginTask(String username, String pin) {
			this.username = username;
			this.pin = pin;
		}

		@Override
		protected BCObject doInBackground(Void... params) {
			try {
				return new BCApi().login(username, pin);
			} catch (Exception e) {
				LogUtils.d("login", e);
				// Any failure gives null, which onPostExecute reports with the no_internet_server
				// message.
				return null;
			}
		}

		@Override
		protected void onPostExecute(BCObject result) {
			// A BCUser is handled as success and a BCException as an error whose formatted message
			// is shown; anything else, including null, falls to the last branch.
			if (result instanceof BCUser) {
				BCUser user = (BCUser) result;
				SessionManager sessionManager = ApplicationManager.getInstance().getSessionManager();
				sessionManager.setSessionId(user.getSessionId());
				sessionManager.setUser(user);
				preferences.putValue(PreferenceManager.USERNAME, username);
				preferences.putValue(PreferenceManager.PASSWORD, pin);
				dismiss();
				if (onLoggedInListener != null) {
					onLoggedInListener.onLoggedIn();
				}
			} else if (result instanceof BCException) {
				messageView.setText(((BCException) result).getFormattedMessage());
			} else {
				messageView.setText(R.string.no_internet_server);
			}
		}
	}
}
