/*
 * The answer to a version check: the latest client version and whether an upgrade is required,
 * read by ClientInfoHandler.
 */
package com.selsanex.api;

public class ClientInfo extends BCObject {

	private String latestVersion;
	/**
	 * False unless the UpgradeRequired text is "true" in any letter case, as Boolean.parseBoolean
	 * gives.
	 */
	private boolean upgradeRequired;

	public String getLatestVersion() {
		return latestVersion;
	}

	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}

	public boolean isUpgradeRequired() {
		return upgradeRequired;
	}

	public void setUpgradeRequired(boolean upgradeRequired) {
		this.upgradeRequired = upgradeRequired;
	}
}
