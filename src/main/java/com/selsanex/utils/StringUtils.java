package com.selsanex.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String helpers.
 */
public final class StringUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Encodes text for one segment of a URL path: spaces become %20, not "+".
     */
    public static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

    /**
     * Encodes user text, such as a search, for a URL path.
     */
    public static String htmlEncode(String value) throws UnsupportedEncodingException {
        return encode(value);
    }

    private StringUtils() {}
}
