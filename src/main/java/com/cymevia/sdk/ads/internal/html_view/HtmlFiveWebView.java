/*
 * A JavaScript-enabled WebView that tells one listener when it becomes visible, with whether its
 * window has focus, and applies page-supplied settings from a JSON object. Visibility is reported
 * when it or an ancestor turns VISIBLE and on every window focus change, but only while the view
 * is actually shown.
 */
package com.cymevia.sdk.ads.internal.html_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;

public class HtmlFiveWebView extends WebView {

    private WebViewVisibilityListener mVisibilityListener;

    @SuppressLint("SetJavaScriptEnabled")
    public HtmlFiveWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public void setWebViewVisibilityListener(WebViewVisibilityListener listener) {
        mVisibilityListener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            notifyVisible(hasWindowFocus());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        notifyVisible(hasWindowFocus);
    }

    private void notifyVisible(boolean hasWindowFocus) {
        // isShown requires this view and all its ancestors visible and attached, so a focus change
        // on a hidden view reports nothing.
        if (mVisibilityListener != null && isShown()) {
            mVisibilityListener.onWebViewBecameVisible(hasWindowFocus);
        }
    }

    /**
     * Applies the page's properties: background_color (a colour string such as "#00000000") and
     * media_playback_requires_user_gesture; other keys are ignored.
     */
    public void applyProperties(JSONObject properties) {
        if (properties.has("background_color")) {
            // A string parseColor can't read throws IllegalArgumentException out of this method.
            setBackgroundColor(Color.parseColor(properties.optString("background_color")));
        }
        if (properties.has("media_playback_requires_user_gesture")) {
            getSettings().setMediaPlaybackRequiresUserGesture(properties.optBoolean("media_playback_requires_user_gesture"));
        }
    }

    public void stopAndReleaseWebView() {
        stopLoading();
        // Loading a blank page replaces the current one; the WebView itself stays usable.
        loadUrl("about:blank");
    }

    public interface WebViewVisibilityListener {
        void onWebViewBecameVisible(boolean hasWindowFocus);
    }
}
