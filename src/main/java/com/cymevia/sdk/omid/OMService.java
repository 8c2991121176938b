/*
 * Makes the measurement session adapter for a given WebView.
 */
package com.cymevia.sdk.omid;

import android.webkit.WebView;

public interface OMService {
    OMSessionAdapter createSession(WebView view);
}
