package com.selsanex.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the answers fetched by NetworkManager in memory, by URL.
 */
public class CacheManager {

    private final Map<String, byte[]> cache = new HashMap<String, byte[]>();

    public synchronized byte[] get(String url) {
        return cache.get(url);
    }

    public synchronized void put(String url, byte[] bytes) {
        cache.put(url, bytes);
    }
}
