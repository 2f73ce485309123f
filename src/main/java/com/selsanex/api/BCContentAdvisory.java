/*
 * The text of one content advisory in a review.
 */
package com.selsanex.api;

public class BCContentAdvisory extends BCObject {

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
