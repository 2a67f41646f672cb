/*
 * Hands out one lazily created AsyncHttpClient, through one lazily created holder. The first call
 * of each getter creates the object, and later calls return the same static instance.
 */
package com.dradalio.firstwatch.util;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 提供共享的 AsyncHttpClient 实例
 */
public class AsyncHttpClientTools {
    private static AsyncHttpClient asyncHttpClient = null;
    private static AsyncHttpClientTools asyncHttpClientTools = null;

    public static AsyncHttpClientTools getInstance() {
        if (asyncHttpClientTools == null) {
            asyncHttpClientTools = new AsyncHttpClientTools();
        }
        return asyncHttpClientTools;
    }

    public AsyncHttpClient getAsyncHttpClient() {
        if (asyncHttpClient == null) {
            asyncHttpClient = new AsyncHttpClient();
        }
        return asyncHttpClient;
    }

}
