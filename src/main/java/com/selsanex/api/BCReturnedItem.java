/*
 * A bib the patron has returned, with the date it came back.
 */
package com.selsanex.api;

import java.util.Date;

public class BCReturnedItem extends Bib {

	private Date returnDate;

	public Date getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(Date returnDate) {
		this.returnDate = returnDate;
	}
}
