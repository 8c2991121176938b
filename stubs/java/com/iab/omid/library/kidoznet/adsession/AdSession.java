/*
 * Stand-in for the Open Measurement SDK partner build, which no registry reached here serves:
 * only the members that DorlebexOMService and its adapter call.
 */
package com.iab.omid.library.kidoznet.adsession;

import android.view.View;

import com.iab.omid.library.kidoznet.Omid;

public final class AdSession {

    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;
    private View adView;
    private boolean started;
    private boolean finished;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        return new AdSession(configuration, context);
    }

    public void registerAdView(View view) {
        adView = view;
    }

    public void start() {
        started = true;
    }

    public void finish() {
        finished = true;
    }
}
