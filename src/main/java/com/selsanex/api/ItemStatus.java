/*
 * Two due-date states for a borrowed item: overdue or coming due.
 */
package com.selsanex.api;

public enum ItemStatus {
    OVERDUE,
    COMING_DUE
}
