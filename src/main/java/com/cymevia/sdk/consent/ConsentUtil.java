/*
 * Keeps one forced-GDPR integer in the consent_prefs preferences, which APIManager sends to pages
 * as force_gdpr; apply() writes to disk later, but reads in this process see the new value at
 * once.
 */
package com.cymevia.sdk.consent;

import android.content.Context;

public class ConsentUtil {

    private static final String PREFS_NAME = "consent_prefs";
    private static final String KEY_FORCE_GDPR = "force_gdpr";

    public static void setForceGdprApplies(Context context, int forceGdpr) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_FORCE_GDPR, forceGdpr).apply();
    }

    /**
     * @return the value kept by setForceGdprApplies, -1 when never set.
     */
    public static int getForceGdprApplies(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_FORCE_GDPR, -1);
    }
}
