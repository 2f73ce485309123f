package com.selsanex.api;

/**
 * A held bib, with the status HoldsHandler reads through Status.fromCode.
 */
public class BCHold extends Bib {

	private Status status;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
