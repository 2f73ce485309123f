/*
 * Reads bestsellers with SearchHandler's parsing, left unchanged.
 */
package com.selsanex.api.handler;

public class BestsellersHandler extends SearchHandler {
}
