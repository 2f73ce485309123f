/*
 * Fetches the raw bytes behind a URL, first from the CacheManager when the caller allows it and
 * otherwise by an HTTP GET, then turns them into SAX events (read as UTF-8) or into a Bitmap. Both
 * public decoders go through getCachedBytesOrNet, which falls back to getBytes on a cache miss,
 * and getBytes writes some successful responses back to the cache. setCacheManager must be called
 * before any fetch, because cacheManager is used without a null check. The public
 * swipeRefreshLayout field, when set, is shared UI state that getBytes turns on and off around
 * each network request.
 */
package com.selsanex.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Xml;

import com.selsanex.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * This class manages network interactions
 */
public class NetworkManager {

    private final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    private Context context;
    private CacheManager cacheManager;
    /**
     * When non-null, getBytes shows this spinner for the length of each network fetch and clears
     * it in a finally block, so it is reset even after an IOException.
     */
    public SwipeRefreshLayout swipeRefreshLayout = null;

    public NetworkManager(Context context) {
        this.context = context;
        // Installs a new CookieManager as the process-wide default handler, so each new
        // NetworkManager replaces the cookie store that earlier ones had installed.
        CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);
    }

    /**
     * Set the CacheManager.
     *
     * @param cacheManager The cacheManager to use.
     */
    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    /**
     * Reports offline (false) both when there is no active network and when any exception occurs
     * while asking for one.
     */
    public boolean isInternetAvailable() {
        boolean networkAvailable = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            networkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            // Ignore this.
        }
        return networkAvailable;
    }

    /**
     * Parse XML from a cached or network source into a SAX handler.
     */
    public void parseXmlStream(boolean useCache, String url, ContentHandler contentHandler) {
        // Grab the byte array.
        byte[] rawBytes = getCachedBytesOrNet(useCache, url);
        // A null or zero-length result is skipped without calling the handler. A parse failure is
        // only logged, and the handler may already have received events for the part that parsed.
        if (rawBytes != null && rawBytes.length > 0) {
            // Decode to a stream and handle the result.
            InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(rawBytes), UTF8_CHARSET);
            try {
                Xml.parse(reader, contentHandler);
            } catch (IOException ioe) {
                LogUtils.d("parseAndCacheXmlStream - IOException\n", ioe);
            } catch (SAXException saxe) {
                LogUtils.d("parseAndCacheXmlStream - SAXException\n", saxe);
            }
        }
    }

    public Bitmap createBitmap(String url) {
        // The one-argument form always tries the cache before the network.
        return createBitmap(true, url);
    }

    /**
     * Create a Bitmap.
     */
    public Bitmap createBitmap(boolean useCache, String url) {
        Bitmap result = null;
        byte[] raw = getCachedBytesOrNet(useCache, url);
        // Without bytes the result stays null, and decodeByteArray also returns null for bytes
        // that are not a decodable image.
        if (raw != null) {
            result = BitmapFactory.decodeByteArray(raw, 0, raw.length);
        }

        return result;
    }

    /**
     * A cache miss (null) falls through to the network. With useCache false the cache is never
     * read, but getBytes may still write the fresh result into it.
     */
    private byte[] getCachedBytesOrNet(boolean useCache, String url) {
        // See if it's in the cache.
        byte[] rawBytes = null;
        if (useCache) {
            rawBytes = cacheManager.get(url);
        }
        if (rawBytes == null) {
            rawBytes = getBytes(url);
        } else {
            LogUtils.d("Cached!");
        }
        return rawBytes;
    }

    private byte[] getBytes(String url) {
        // The result stays null when isInternetAvailable reports offline or when the request
        // throws an IOException.
        byte[] rawBytes = null;
        if (isInternetAvailable()) {
            AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
            HttpClientParams.setRedirecting(httpclient.getParams(), true);

            // Extract the raw bytes from the network source.
            try {
                if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);
                }
                HttpGet request = new HttpGet(url);
                HttpResponse response = httpclient.execute(request);
                rawBytes = EntityUtils.toByteArray(response.getEntity());

                // Only a 200 response with a body, from a URL that does not contain
                // "LoggedInAccount", is stored. A non-200 body is still returned to the caller but
                // is never cached.
                if (!url.contains("LoggedInAccount") && rawBytes != null
                        && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    cacheManager.put(url, rawBytes);
                }
            } catch (IOException ioe) {
                LogUtils.d("getCachedOrNet - IOException\n", ioe);
            } finally {
                httpclient.close();
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
            LogUtils.d("Not Cached!");
        }
        return rawBytes;
    }
}
