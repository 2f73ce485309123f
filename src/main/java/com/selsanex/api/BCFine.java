/*
 * A fine on a bib, with its amount and reason, read by FinesHandler.
 */
package com.selsanex.api;

public class BCFine extends Bib {

	/**
	 * Stays 0 when the Amount text is not a number.
	 */
	private double amount;
	private String reason;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
