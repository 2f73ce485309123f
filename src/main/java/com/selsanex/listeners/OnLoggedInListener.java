/*
 * LoginDialog calls this after storing the new session and closing itself.
 */
package com.selsanex.listeners;

public interface OnLoggedInListener {
	void onLoggedIn();
}
