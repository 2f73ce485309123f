/*
 * A bib on one of the patron's shelves.
 */
package com.selsanex.api;

public class BCShelfItem extends Bib {

	/**
	 * Which of the patron's shelves this item is on.
	 */
	private UserContentStatus shelf;
	/**
	 * Whether this shelf entry is private.
	 */
	private boolean isPrivate;

	public UserContentStatus getShelf() {
		return shelf;
	}

	public void setShelf(UserContentStatus shelf) {
		this.shelf = shelf;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}
}
