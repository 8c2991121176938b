package com.cymevia.sdk.omid;

import com.cymevia.general.utils.KPLogger;

/**
 * Hands on start() once and only before finish(), finish() once and only after start(), and keeps
 * any Throwable of the inner adapter out of the caller.
 */
public class OMSessionAdapterSafeStateDecorator implements OMSessionAdapter {

    private static final String TAG = OMSessionAdapterSafeStateDecorator.class.getSimpleName();

    private final OMSessionAdapter mInner;
    private boolean mStarted;
    private boolean mFinished;

    public OMSessionAdapterSafeStateDecorator(OMSessionAdapter inner) {
        mInner = inner;
    }

    @Override
    public synchronized void start() {
        if (mStarted || mFinished) {
            return;
        }
        mStarted = true;
        try {
            mInner.start();
        } catch (Throwable t) {
            KPLogger.e(TAG, "start failed: " + t);
        }
    }

    @Override
    public synchronized void finish() {
        if (!mStarted || mFinished) {
            return;
        }
        mFinished = true;
        try {
            mInner.finish();
        } catch (Throwable t) {
            KPLogger.e(TAG, "finish failed: " + t);
        }
    }
}
