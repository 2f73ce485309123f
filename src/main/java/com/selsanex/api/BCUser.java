/*
 * A patron. LoginHandler fills the name and session id from a sign-in answer, while BCUserHandler
 * sets only the name.
 */
package com.selsanex.api;

public class BCUser extends BCObject {

	private String name;
	private String sessionId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
