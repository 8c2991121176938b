/*
 * Holds the publisher id, token and brand configuration, and builds the parameters a page receives
 * as a JSON string. The context is kept only to read the forced-GDPR value each time parameters
 * are built.
 */
package com.cymevia.sdk.server;

import android.content.Context;

import com.cymevia.general.utils.KPLogger;
import com.cymevia.sdk.consent.ConsentUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class APIManager {

    private static final String TAG = APIManager.class.getSimpleName();

    private final Context mContext;
    private final APIConfiguration mConfiguration;
    private final String mPublisherId;
    private final String mToken;

    public APIManager(Context context, APIConfiguration configuration, String publisherId, String token) {
        mContext = context;
        mConfiguration = configuration;
        mPublisherId = publisherId;
        mToken = token;
    }

    public String getPublisherId() {
        return mPublisherId;
    }

    public String getToken() {
        return mToken;
    }

    public String getWebViewParameters(String widgetType) {
        // A key whose value is null is left out, since JSONObject.put with null removes it;
        // force_gdpr is -1 when never set.
        JSONObject params = new JSONObject();
        try {
            params.put("publisher_id", mPublisherId);
            params.put("token", mToken);
            params.put("sdk_version", mConfiguration.getSdkVersion());
            params.put("extension_type", mConfiguration.getExtensionType());
            params.put("extension_version", mConfiguration.getExtensionVersion());
            params.put("widget_type", widgetType);
            params.put("force_gdpr", ConsentUtil.getForceGdprApplies(mContext));
        } catch (JSONException e) {
            KPLogger.e(TAG, "getWebViewParameters failed: " + e.getMessage());
        }
        // If a put fails, the keys added before it are still returned.
        return params.toString();
    }
}
