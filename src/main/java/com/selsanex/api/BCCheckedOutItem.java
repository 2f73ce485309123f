/*
 * A bib the patron has out, with the copy's id, its due date and its status, filled by
 * CheckedOutItemsHandler.
 */
package com.selsanex.api;

import java.util.Date;

public class BCCheckedOutItem extends Bib {

	private String itemId;
	/**
	 * Null when the DueDate text is not yyyy-MM-dd.
	 */
	private Date dueDate;
	/**
	 * Null when the text names no ItemStatus constant.
	 */
	private ItemStatus status;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public ItemStatus getStatus() {
		return status;
	}

	public void setStatus(ItemStatus status) {
		this.status = status;
	}
}
