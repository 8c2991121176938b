package com.cymevia.sdk.ads.internal.html_view;

/**
 * Marks the class whose methods the page calls through the JavaScript bridge.
 */
public interface HtmlJavaScriptInterafce {
}
