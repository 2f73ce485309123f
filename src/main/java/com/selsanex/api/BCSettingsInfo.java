/*
 * Holds the analytics tracking id that BCSettingsHandler reads from the AnalyticsTrackingId
 * element.
 */
package com.selsanex.api;

public class BCSettingsInfo extends BCObject {

	private String analyticsTrackingId;

	public String getAnalyticsTrackingId() {
		return analyticsTrackingId;
	}

	public void setAnalyticsTrackingId(String analyticsTrackingId) {
		this.analyticsTrackingId = analyticsTrackingId;
	}
}
