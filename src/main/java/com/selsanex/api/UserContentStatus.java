package com.selsanex.api;

/**
 * The patron's shelves; written into URLs by name.
 */
public enum UserContentStatus {
	FOR_LATER,
	IN_PROGRESS,
	COMPLETED
}
