/*
 * Stand-in for the Open Measurement SDK partner build, which no registry reached here serves:
 * only the members that DorlebexOMService and its adapter call.
 */
package com.iab.omid.library.kidoznet;

import android.content.Context;

public final class Omid {

    private static volatile boolean sActive;

    public static void activate(Context context) {
        if (context != null) {
            sActive = true;
        }
    }

    public static boolean isActive() {
        return sActive;
    }
}
