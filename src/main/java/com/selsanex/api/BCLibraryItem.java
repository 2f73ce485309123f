/*
 * ItemsHandler fills one of these per Item element. The branch and the call number are kept as
 * plain text, and the status is read through Status.fromCode.
 */
package com.selsanex.api;

/**
 * A copy of a bib in a branch.
 */
public class BCLibraryItem extends BCObject {

	private String branch;
	private String callNumber;
	/**
	 * Whatever Status.fromCode returned for the Status text.
	 */
	private Status status;

	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public String getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
