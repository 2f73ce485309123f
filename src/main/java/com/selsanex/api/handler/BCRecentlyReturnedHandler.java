package com.selsanex.api.handler;

/**
 * Whether the patron lets the library keep the recently returned items; null when not answered.
 */
public class BCRecentlyReturnedHandler extends ValueHandler {

	public BCRecentlyReturnedHandler() {
		setValueTag("RetrieveRecentlyReturned");
	}

	public Boolean getRecentlyReturned() {
		String value = getValue();
		return value == null ? null : Boolean.valueOf(value);
	}
}
