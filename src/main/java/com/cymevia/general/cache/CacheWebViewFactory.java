/*
 * Fetches a page over HTTP on a new thread and keeps its body, with the URL it came from, in one
 * process-wide map under a caller's key. getInstance gives the single shared factory,
 * addCacheAsync fills the map and reports success to an optional listener, and hasCache and
 * getCache read it from any thread.
 */
package com.cymevia.general.cache;

import com.cymevia.general.utils.KPLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps fetched ad pages, so that a later load shows them without asking the server again.
 */
public class CacheWebViewFactory {

    private static final String TAG = CacheWebViewFactory.class.getSimpleName();
    private static CacheWebViewFactory sInstance;

    /**
     * A concurrent map, since the fetch threads write it while other threads read.
     */
    private final Map<String, CacheItem> mCache = new ConcurrentHashMap<>();

    public static synchronized CacheWebViewFactory getInstance() {
        if (sInstance == null) {
            sInstance = new CacheWebViewFactory();
        }
        return sInstance;
    }

    public void addCacheAsync(final String key, final String url, final IOnCacheListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        // Only a 200 response is stored; any other code, or an IOException,
                        // reports false and leaves an earlier entry for the key as it was. A
                        // second success for the same key replaces the old item.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            mCache.put(key, new CacheItem(url, readBody(connection.getInputStream())));
                            success = true;
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    KPLogger.e(TAG, "addCacheAsync failed for " + url + ": " + e.getMessage());
                }
                if (listener != null) {
                    // The listener runs on the fetch thread, not the caller's.
                    listener.onCacheResult(success);
                }
            }
        }).start();
    }

    public boolean hasCache(String key) {
        return mCache.containsKey(key);
    }

    public CacheItem getCache(String key) {
        return mCache.get(key);
    }

    public void clearCache() {
        mCache.clear();
    }

    private static String readBody(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding once after every chunk is read keeps a multi-byte UTF-8 character intact
            // when it spans two 8192-byte reads.
            return out.toString("UTF-8");
        }
    }

    public static class CacheItem {
        private final String mWebUrl;
        private final String mWebViewContent;

        CacheItem(String webUrl, String webViewContent) {
            mWebUrl = webUrl;
            mWebViewContent = webViewContent;
        }

        public String getWebUrl() {
            return mWebUrl;
        }

        public String getWebViewContent() {
            return mWebViewContent;
        }
    }

    public interface IOnCacheListener {
        void onCacheResult(boolean success);
    }
}
