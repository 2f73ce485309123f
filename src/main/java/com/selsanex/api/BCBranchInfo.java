/*
 * A branch's id, name and holiday closures, filled by BranchesHandler.
 */
package com.selsanex.api;

import java.util.ArrayList;
import java.util.List;

public class BCBranchInfo extends BCObject {

	private String id;
	private String name;
	/**
	 * There is no setter for this list. It is created once, and closures are added through
	 * getHolidayClosures.
	 */
	private final List<BCBranchHolidayClosure> holidayClosures = new ArrayList<BCBranchHolidayClosure>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<BCBranchHolidayClosure> getHolidayClosures() {
		return holidayClosures;
	}
}
