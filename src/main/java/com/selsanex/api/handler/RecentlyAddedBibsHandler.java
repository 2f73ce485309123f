/*
 * Parses a list of plain bibs exactly as catalog search results do.
 */
package com.selsanex.api.handler;

public class RecentlyAddedBibsHandler extends SearchHandler {
}
