/*
 * Records whether the SDK is initialized and which APIManager it uses, reporting each initialize
 * call's outcome to the listener before returning. A call with a null or empty publisher id or
 * token fails and clears the initialized flag, even after an earlier success.
 */
package com.cymevia.sdk;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.text.TextUtils;

import com.cymevia.general.utils.KPLogger;
import com.cymevia.sdk.server.APIManager;

public class SDKContext {

    private static final String TAG = SDKContext.class.getSimpleName();

    private final ComponentCallbacks2 mMemoryManager;
    private APIManager mApiManager;
    private boolean mIsInitialized;
    /**
     * The application context the memory callbacks were registered on, null until the first
     * successful call.
     */
    private Context mMemoryManagerContext;

    public SDKContext(ComponentCallbacks2 memoryManager) {
        mMemoryManager = memoryManager;
    }

    public void initialize(Context context, APIManager apiManager, IOnInitListener listener) {
        mApiManager = apiManager;
        if (TextUtils.isEmpty(mApiManager.getPublisherId()) || TextUtils.isEmpty(mApiManager.getToken())) {
            mIsInitialized = false;
            KPLogger.e(TAG, "initialize refused: empty publisher id or token");
            // The publisher id is checked first, so when both are empty the error says "Empty
            // publisher id".
            listener.onInitError(TextUtils.isEmpty(mApiManager.getPublisherId()) ? "Empty publisher id" : "Empty token");
            return;
        }
        Context appContext = context.getApplicationContext();
        if (mMemoryManagerContext != appContext) {
            // Once per application, however often initialize is called.
            appContext.registerComponentCallbacks(mMemoryManager);
            mMemoryManagerContext = appContext;
        }
        mIsInitialized = true;
        listener.onInitSuccess();
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public interface IOnInitListener {
        void onInitSuccess();

        void onInitError(String error);
    }
}
