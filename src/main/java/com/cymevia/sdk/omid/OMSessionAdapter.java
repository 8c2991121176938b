package com.cymevia.sdk.omid;

/**
 * An Open Measurement session of one ad view.
 */
public interface OMSessionAdapter {
    void start();

    void finish();
}
