/*
 * A session adapter whose start and finish do nothing.
 */
package com.cymevia.sdk.omid;

public class OMSessionAdapterNoopImpl implements OMSessionAdapter {

    @Override
    public void start() {
    }

    @Override
    public void finish() {
    }
}
