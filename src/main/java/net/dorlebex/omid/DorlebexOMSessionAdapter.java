/*
 * Passes start and finish straight to an Open Measurement AdSession; anything it throws reaches
 * the caller.
 */
package net.dorlebex.omid;

import com.iab.omid.library.kidoznet.adsession.AdSession;
import com.cymevia.sdk.omid.OMSessionAdapter;

public class DorlebexOMSessionAdapter implements OMSessionAdapter {

    private final AdSession mAdSession;

    public DorlebexOMSessionAdapter(AdSession adSession) {
        mAdSession = adSession;
    }

    @Override
    public void start() {
        mAdSession.start();
    }

    @Override
    public void finish() {
        mAdSession.finish();
    }
}
