/*
 * Reads its bib list with the search handler's behaviour unchanged.
 */
package com.selsanex.api.handler;

public class RecentlyReviewedBibsHandler extends SearchHandler {
}
