package com.selsanex.api;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list answer, with the number of pages the whole list has.
 */
public class BCList<T extends BCObject> extends BCObject {

	private final List<T> bcObjects = new ArrayList<T>();
	private int totalPages;

	public List<T> getBcObjects() {
		return bcObjects;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}
}
