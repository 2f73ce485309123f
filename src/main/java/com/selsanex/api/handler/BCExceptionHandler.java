package com.selsanex.api.handler;

import com.selsanex.api.BCException;

/**
 * For calls whose success carries nothing: the answer's exception, or null.
 */
public class BCExceptionHandler extends BCAnswerHandler<BCException> {

	@Override
	public BCException getBCObject() {
		return getException();
	}
}
