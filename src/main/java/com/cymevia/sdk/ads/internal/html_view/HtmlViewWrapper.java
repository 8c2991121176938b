/*
 * Hosts an HTML ad or content page in a WebView and bridges it in both directions with the app.
 * Native calls such as loadBanner, showBanner, requestBid or startAd become JavaScript strings
 * that invokeJSfunction runs on the main thread. The page calls back through the methods annotated
 * with JavascriptInterface. Those callbacks either post straight to a per-call banner interface or
 * send a numbered Message to mEventHandler, which passes it to onHandleLocalUiThreadedEvents and
 * on to the IOnHtmlWebViewInterface listener. Clicks, the parental lock, orientation and locally
 * stored parameters are handled against the Activity that setInFocusActivityContext stored.
 */
package com.cymevia.sdk.ads.internal.html_view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.cymevia.general.ContentExecutionHandler;
import com.cymevia.general.cache.CacheWebViewFactory;
import com.cymevia.general.enums.ContentType;
import com.cymevia.general.loading_progress_view.LoadingProgressView;
import com.cymevia.general.parentalLock.ParentalLockDialog;
import com.cymevia.general.structure.ContentItem;
import com.cymevia.general.utils.KPLogger;
import com.cymevia.general.utils.ScreenUtils;
import com.cymevia.general.utils.SdkCookieManager;
import com.cymevia.general.utils.StorageLife;
import com.cymevia.general.utils.Utils;
import com.cymevia.sdk.KPError;
import com.cymevia.sdk.ads.AdType;
import com.cymevia.sdk.consent.ConsentUtil;
import com.cymevia.sdk.server.APIManager;
import com.cymevia.sdk.utils.TestUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RelativeLayout holding the WebView and a centred loading spinner. The class registers itself
 * as the JavaScript bridge object, so each public method annotated with JavascriptInterface can be
 * called by the page.
 */
public class HtmlViewWrapper extends RelativeLayout implements HtmlJavaScriptInterafce {

    /**
     * Share of the shorter screen or view side given to the spinner's width and height, used both
     * at creation and in onSizeChanged.
     */
    protected static final float LOADING_PROGRESS_DEFAULT_RATIO = 0.35f;
    protected static final String TAG = HtmlViewWrapper.class.getSimpleName();
    /**
     * Name under which the page sees this object. The resize script in onPageFinished calls it by
     * this same name, so the two must match.
     */
    private static final String JS_OBJECT_NAME = "DorlebexAndroid";

    protected String mHtmlPageUrl;
    protected String mStyleId;
    /**
     * Click gate for simulateClick. It is set to false while a click is handled and set back to
     * true only from the handler's onRestoreClick callback, so repeated clicks in that window are
     * dropped.
     */
    protected boolean mAllowClickHandling = true;
    protected boolean mIsShowClose = true;
    /**
     * Updated from the page through onAdStateChanged, where the incoming integer is used as an
     * index into AdState.values().
     */
    protected AdState mAdState = AdState.AD_STOPED;
    public HtmlFiveWebView mWebView;
    /**
     * Both handlers run on the main looper. mEventHandler sends its messages to
     * onHandleLocalUiThreadedEvents, while mExecutionHandler only runs the Runnables posted to it.
     */
    protected Handler mEventHandler;
    protected Handler mExecutionHandler;
    protected LoadingProgressView mLoadingProgressView;
    protected IOnInitFinishedListener mSdkInitListener;
    protected IOnHtmlWebViewInterface mHtmlWeViewListener;
    protected ContentItem mContentItem;
    /**
     * Held softly so this view does not keep the Activity strongly reachable. Every use checks
     * get() for null and skips the work or falls back to getContext().
     */
    protected SoftReference<Context> mInFocusActivityContext;

    /**
     * Orientation the Activity had requested at the moment setInFocusActivityContext stored it.
     */
    private int mPreviousOrientation;
    /**
     * When true, onPageFinished asks the page to report its body size back through resize.
     */
    private boolean mAllowJSResize;
    /**
     * Set by the page or by loadHtml. While it is true, forwardToGooglePlay does nothing and
     * shouldOverrideUrlLoading cancels every navigation.
     */
    private boolean blockClick;
    public boolean webViewInitialized;
    /**
     * True from requestBid until BidResponse. While it is set, onAdFailedToLoad reports errors as
     * bid errors rather than as load errors.
     */
    private boolean isRequestingBid;
    protected String mWidgetType = "";
    /**
     * Message.what codes sent to mEventHandler and dispatched in onHandleLocalUiThreadedEvents.
     * Each one must stay distinct from the others.
     */
    protected static final int ON_LOAD_FINISHED = 0;
    protected static final int ON_LOAD_STARTED = 1;
    protected static final int ON_VIEW_READY = 2;
    protected static final int ON_CLOSE = 3;
    protected static final int ON_AD_LOADED = 5;
    protected static final int ON_REWARDED = 6;
    protected static final int ON_REWARDED_STARTED = 7;
    protected static final int ON_AD_STATE_CHANGE = 8;
    protected static final int ON_AD_FAILED_TO_LOAD = 9;
    protected static final int ON_VIEW_READY_2 = 10;
    protected static final int ON_AD_STARTED = 11;
    protected static final int ON_AD_FAILED_TO_START = 12;
    protected static final int ON_AD_IMPRESSION = 13;

    private final APIManager apiManager;

    /**
     * Per-call callbacks stored by loadBanner, showBanner and invokeUrl. When one is set, the
     * matching page notification goes to it instead of to the general listener.
     */
    private BannerLoadJSInterface mBannerLoadJSInterface;
    private BannerShowJSInterface mBannerShowJSInterface;
    private BannerInvokeUrlInterface mBannerInvokeUrlInterface;

    /**
     * Last URL that shouldOverrideUrlLoading let through; loadHtml resets it to empty when it
     * loads from the network.
     */
    private String mLastOverloadUrl = "";

    /**
     * The execution handler is created before initView so that invokeJSfunction can post work
     * during setup. If initView throws, the exception is swallowed, webViewInitialized stays
     * false, and mWebView may be null or partly set up.
     */
    public HtmlViewWrapper(Context context, APIManager apiManager, boolean needClearCache) {
        super(context);
        mExecutionHandler = new Handler(Looper.getMainLooper());
        this.apiManager = apiManager;
        try {
            initView(needClearCache);
            webViewInitialized = true;
        } catch (Exception e) {}
    }

    /**
     * Clears both the WebView's resource cache, including disk files, and its back/forward
     * history. It does nothing once destroy has set mWebView to null.
     */
    public void clearCache() {
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.clearHistory();
        }
    }

    public void clearHtmlView() {
        mWebView.loadUrl("");
    }

    /**
     * The values are concatenated straight into the call; for example, price 1.5 and reason 2 give
     * confirmLoss(1.5,2).
     */
    public void confirmLoss(double price, int reason) {
        invokeJSfunction("javascript:confirmLoss(" + price + "," + reason + ");");
    }

    public void confirmWin(double price) {
        invokeJSfunction("javascript:confirmWin(" + price + ");");
    }

    /**
     * Detaches the visibility listener before the WebView is removed and destroyed, so focus() and
     * blur() calls stop reaching a dying view. Errors are only logged.
     */
    public void destroy() {
        try {
            mWebView.setWebViewVisibilityListener(null);
            removeView(mWebView);
            mWebView.destroy();
        } catch (Throwable tr) {
            KPLogger.e(TAG, tr.getMessage());
        } finally {
            // The finally block clears the references even when teardown throws. Methods that
            // check mWebView for null turn into no-ops afterwards.
            mWebView = null;
            mInFocusActivityContext = null;
        }
    }

    public void hideBanner() {
        invokeJSfunction("javascript:hideBanner();");
    }

    public void hideLoadingProgressView() {
        if (mLoadingProgressView != null) {
            mLoadingProgressView.stopLoadingAnimation();
        }
    }

    /**
     * Callable from any thread: the script runs later on the main thread through
     * mExecutionHandler. The result is only logged, so callers get no return value.
     */
    public void invokeJSfunction(final String function) {
        try {

            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Checked inside the Runnable rather than before posting, because destroy
                        // may have cleared the view between the post and the run.
                        if (mWebView != null) {
                            mWebView.evaluateJavascript(function, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String returnValue) {
                                    KPLogger.d("HtmlViewWrapper invokeJSfunction (" + function + ") | evaluateJS return value = " + returnValue);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // If evaluateJavascript throws, the same string is loaded as a javascript:
                        // URL instead.
                        if (mWebView != null) {
                            mWebView.loadUrl(function);
                        }
                    }
                }
            });

        } catch (Exception e) {
            KPLogger.d("HtmlViewWrapper | invokeJS exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * The url argument becomes the body of the script. The page's answer arrives later through
     * onInvokeUrlResponse, which forwards it to the interface stored here.
     */
    public void invokeUrl(String url, BannerInvokeUrlInterface invokeUrlInterface) {
        mBannerInvokeUrlInterface = invokeUrlInterface;
        invokeJSfunction("javascript:" + url);
    }

    public boolean isShowClose() {
        return mIsShowClose;
    }

    /**
     * The JSONObject's toString is inserted as an object literal argument to loadBanner. Success
     * or failure arrives through notifyAdLoaded or notifyAdFailedToLoad and goes to
     * loadJSInterface.
     */
    public void loadBanner(JSONObject params, BannerLoadJSInterface loadJSInterface) {
        mBannerLoadJSInterface = loadJSInterface;
        invokeJSfunction("javascript:loadBanner(" + params + ");");
    }

    /**
     * Both values are wrapped in single quotes without escaping, so they must not contain a single
     * quote or a line break.
     */
    public void loadContent(String contentType, String toonsContent) {
        invokeJSfunction("javascript:loadContent('" + contentType + "','" + toonsContent + "');");
    }

    public void loadFromRtb(String bid) {
        invokeJSfunction("javascript:loadFromBid(" + bid + ");");
    }

    /**
     * Clears any click block left by an earlier page, then loads either from the local page cache
     * or from the network.
     */
    public void loadHtml(String url) {

        setBlockClick(false);

        try {

            CacheWebViewFactory cacheWebViewFactory =CacheWebViewFactory.getInstance();

            // On a cache miss, an async cache fill for the URL is started and the page is loaded
            // from the network. A later call for the same URL can then take the cached branch.
            if(!cacheWebViewFactory.hasCache(url)){
                cacheWebViewFactory.addCacheAsync(url,url,null);

                mLastOverloadUrl = "";
                mHtmlPageUrl = url;
                // Outside a multi-environment build, plain http URLs are not loaded. mHtmlPageUrl
                // has already been set and the cache fill already started at this point.
                if (!(TestUtils.isMultiEnv()) && (url.startsWith("http://"))) {
                    return;
                }
                if (mHtmlPageUrl != null && mWebView != null) {
                    mWebView.loadUrl(mHtmlPageUrl);
                }
            }else{
                mHtmlPageUrl = url;
                if (mWebView != null) {
                    // The cached content is loaded with its recorded URL as base, so relative
                    // links and the page origin resolve as for the network load.
                    mWebView.loadDataWithBaseURL(cacheWebViewFactory.getCache(url).getWebUrl(),cacheWebViewFactory.getCache(url).getWebViewContent(), "text/html", "utf-8", null);
                }
            }
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void notifyAdFailedToLoad(int errorCode, String description) {
        // Goes through the same routing as WebView load errors; see onAdFailedToLoad.
        onAdFailedToLoad(errorCode, description);
    }

    /**
     * Called on the WebView's JavaScript thread. When showBanner registered an interface, it gets
     * the error directly on the main thread; otherwise the code and text travel in arg1 and obj to
     * the listener.
     */
    @JavascriptInterface
    public void notifyAdFailedToStart(final int errorCode, final String description) {
        if (mBannerShowJSInterface != null) {
            mExecutionHandler.post(() -> mBannerShowJSInterface.onError(errorCode, description));
        } else {
            Message msg = Message.obtain();
            msg.what = ON_AD_FAILED_TO_START;
            msg.arg1 = errorCode;
            msg.obj = description;
            mEventHandler.sendMessage(msg);
        }
    }

    @JavascriptInterface
    public void notifyAdImpression() {
        if (mBannerShowJSInterface != null) {
            mExecutionHandler.post(() -> mBannerShowJSInterface.onImpression());
        } else {
            mEventHandler.sendEmptyMessage(ON_AD_IMPRESSION);
        }
    }

    /**
     * The boolean is passed as arg1 (1 for true, 0 for false) and turned back into a boolean in
     * onHandleLocalUiThreadedEvents.
     */
    @JavascriptInterface
    public void notifyAdLoaded(boolean isWebView) {
        if (mBannerLoadJSInterface == null) {
            Message msg = Message.obtain();
            msg.what = ON_AD_LOADED;
            msg.arg1 = isWebView ? 1 : 0;
            mEventHandler.sendMessage(msg);
        } else {
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBannerLoadJSInterface.onSuccess();
                }
            });
        }
    }

    @JavascriptInterface
    public void notifyAdStarted() {
        if (mBannerShowJSInterface != null) {
            mExecutionHandler.post(() -> mBannerShowJSInterface.onSuccess());
        } else {
            mEventHandler.sendEmptyMessage(ON_AD_STARTED);
        }
    }

    /**
     * For example, 0 maps to AD_PLAYING and 1 to AD_STOPED in the handler. Any other value leaves
     * mAdState unchanged but still notifies the listener.
     */
    @JavascriptInterface
    public void onAdStateChanged(int newValue) {
        Message msg = Message.obtain();
        msg.what = ON_AD_STATE_CHANGE;
        msg.arg1 = newValue;
        mEventHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void onDone() {
        try {
            onGetDonePlayback();
        } catch (Exception e) {
            String str = e.getLocalizedMessage();
            Log.d(TAG, "HtmlViewWrapper | onStoreLocalParameter | error: " + str);
        }
    }

    @JavascriptInterface
    public void onInitWebViewWithProperties(String jsonString) {
        try {
            invokeInitiateWebViewProperties(jsonString);
        } catch (Exception e) {
            String string = e.getLocalizedMessage();
            if (!TextUtils.isEmpty(string)) {
                KPLogger.e("onInitWebViewWithProperties error: " + string);
            }
        }
    }

    /**
     * Runs on the JavaScript thread, not the main thread, because nothing here posts the call.
     */
    @JavascriptInterface
    public void onInvokeUrlResponse(final String response) {
        if (mBannerInvokeUrlInterface != null) {
            mBannerInvokeUrlInterface.onResponse(response);
        }
    }

    @JavascriptInterface
    public void onRewarded() {
        Message msg = Message.obtain();
        msg.what = ON_REWARDED;
        mEventHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void onSendConversionEvent(String vendorId, String appId, String goal, String viewIndex,String rewardKey, String rewardValue) {
        try {
            onInvokeConversionServed(vendorId, appId, goal, viewIndex,rewardKey,rewardValue);
        } catch (Exception e) {
            String str = e.getLocalizedMessage();
            Log.d(TAG, "HtmlViewWrapper | onStoreLocalParameter | error: " + str);
        }
    }

    @JavascriptInterface
    public void onSendImpressionEvent(String vendorId, String appId, String goal, String viewIndex) {
        try {
            invokeOnImpressionServed(vendorId, appId, goal, viewIndex);
        } catch (Exception e) {
            String str = e.getLocalizedMessage();
            if (!TextUtils.isEmpty(str)) {
                KPLogger.e("onSendImpressionEvent: " + str);
            }
        }
    }

    /**
     * The spinner keeps a square size of 35% of the view's shorter side; for example, 1080 by 600
     * gives (int)(600 × 0.35) = 210 px.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int progressWidth = (int) (Math.min(w, h) * LOADING_PROGRESS_DEFAULT_RATIO);

        if (mLoadingProgressView != null) {
            mLoadingProgressView.getLayoutParams().height = progressWidth;
            mLoadingProgressView.getLayoutParams().width = progressWidth;
            mLoadingProgressView.setCircleWidthRelativeToSize(progressWidth);
        }
    }

    public void pauseVastAd() {
        invokeJSfunction("javascript:pauseVastAd();");
    }

    public void pauseWebView() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    /**
     * Reloads the last URL passed to loadHtml or setData, including the cache check.
     */
    public void reloadHtml() {
        loadHtml(mHtmlPageUrl);
    }

    /**
     * Sets the bid flag before the request is sent, so a failure reported during the request is
     * routed to onBidRequestError. Ad types other than the three cases only set the flag.
     */
    public void requestBid(AdType type) {
        isRequestingBid = true;
        switch (type) {
            case Banner: {
                invokeJSfunction("javascript:sendBannerBidRequest();");
            }
            break;
            case Interstitial: {
                invokeJSfunction("javascript:sendInterstitialBidRequest();");
            }
            break;
            case Rewarded: {
                invokeJSfunction("javascript:sendRewardedBidRequest();");
            }
            break;
        }
    }

    /**
     * Tells the page the app went to the background, and then, if content is set, sends the item's
     * id.
     */
    public void requestFocusOff() {
        invokeJSfunction("javascript:toonsWebApi.appBackground()");
        if (mContentItem != null) {
            invokeJSfunction("javascript:dorlebexOnFocusOff('" + mContentItem.getId() + "');");
        }
    }

    /**
     * Sends the foreground signal, then the content item as JSON, to the page. The JSON array is
     * changed in place, and the item id, focus flag, widget type and real view index are passed as
     * single-quoted strings.
     */
    public void requestFocusOn(boolean isFocused) {

        invokeJSfunction("javascript:toonsWebApi.appForeground()");

        if (mContentItem != null) {
            JSONArray jsonArray = mContentItem.getJSONitem();
            try {
                // Removes double quotes from element 1; if that element is missing or not a
                // string, the array is sent unchanged.
                jsonArray.put(1, jsonArray.getString(1).replace("\"", ""));
            } catch (Exception e) {
            }
            // Escapes single quotes so that the JSON fits inside the single-quoted JS argument;
            // for example, it's becomes it\'s.
            String s = jsonArray.toString().replace("'", "\\'");
            invokeJSfunction("javascript:dorlebexOnFocusOn('" + mContentItem.getId() + "','" + s + "','" + isFocused + "','" + mWidgetType + "','"+mContentItem.getRealViewIndex()+"');");
        }
    }

    public void requestMaximize() {
        invokeJSfunction("javascript:dorlebexOnMaximize();");
    }

    public void requestMinimize() {
        invokeJSfunction("javascript:dorlebexOnMinimize();");
    }

    public void requestVastAds(int adCount) {
        invokeJSfunction("javascript:requestAds('" + adCount + "');");
    }

    public void requestWidgetClose(String widgetType) {
        if(widgetType == null) {
            return;
        }
        invokeJSfunction("javascript:dorlebexOnWidgetClose('" + widgetType + "');");
    }

    /**
     * The page gives the size in dp. It is converted to pixels on the main thread and applied to
     * this wrapper's own layout params; for example, 320 by 50 dp becomes 640 by 100 px on a
     * density-2 screen.
     */
    @JavascriptInterface
    public void resize(final float width, final float height) {
        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {
                KPLogger.d(TAG, "resize: w= " + width + ", h= " + height);
                // A zero width or height is treated as a page error and reported to the listener
                // instead of collapsing the view.
                if (width != 0 && height != 0) {
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    lp.width = (int) ScreenUtils.convertDpToPixel(width);
                    lp.height = (int) ScreenUtils.convertDpToPixel(height);
                    setLayoutParams(lp);
                    postInvalidate();
                } else {
                    String errorMsg = "JS called resize with width = " + width + ", height = " + height;
                    mHtmlWeViewListener.onErrorReceived(errorMsg);
                    KPLogger.e(TAG, errorMsg);
                }
            }
        });
    }

    public void resumeVastAd() {
        invokeJSfunction("javascript:resumeVastAd();");
    }

    public void resumeWebView() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    public void setAllowJSResize(boolean allowed) {
        mAllowJSResize = allowed;
    }

    /**
     * Callable both by the page and by native code; loadHtml resets it to false for each new page.
     */
    @JavascriptInterface
    public void setBlockClick(boolean blockClick) {
        this.blockClick = blockClick;
    }

    /**
     * The item's data is used as the page URL for a later reloadHtml or loadHtml. Its extra
     * parameters may reconfigure the WebView and set mIsShowClose.
     */
    public void setData(ContentItem contentItem) {
        mContentItem = contentItem;
        mHtmlPageUrl = contentItem.getData();
        setAndApplyExternalProperties(contentItem.getExtraParameters());
    }

    @JavascriptInterface
    public void setForceGdpr(int forceGdpr) {
        ConsentUtil.setForceGdprApplies(getContext(), forceGdpr);
    }

    public void setHtmlWebViewListener(IOnHtmlWebViewInterface listener) {
        mHtmlWeViewListener = listener;
    }

    /**
     * Only Activity contexts are kept; for any other context, or null, the earlier stored Activity
     * and orientation stay as they were.
     */
    public void setInFocusActivityContext(Context inFocusContext) {
        try {
            if (inFocusContext != null && inFocusContext instanceof Activity) {
                mPreviousOrientation = ((Activity) inFocusContext).getRequestedOrientation();
                mInFocusActivityContext = new SoftReference<>(inFocusContext);
            }
        } catch (Exception e) {
            Log.d(TAG, "setInFocusActivityContext | exception: " + e.getLocalizedMessage());
        }
    }

    public void setSdkInitListener(IOnInitFinishedListener listener) {
        mSdkInitListener = listener;
    }

    public void setStyleID(String styleID) {
        mStyleId = styleID;
    }

    protected void setParentalLockState(boolean show) {
        invokeJSfunction("javascript:dorlebexOnParentalLockStateChanged('" + show + "');");
    }

    public void setWidgetType(String type) {
        mWidgetType = type;
    }

    /**
     * Stores the show callback first, so that notifyAdStarted, notifyAdImpression and
     * notifyAdFailedToStart reach it rather than the general listener.
     */
    public void showBanner(BannerShowJSInterface showJSInterface) {
        mBannerShowJSInterface = showJSInterface;
        invokeJSfunction("javascript:showBanner();");
    }

    public void showLoadingProgressView() {
        if (mLoadingProgressView != null) {
            mLoadingProgressView.startLoadingAnimation();
        }
    }

    public void startAd() {
        invokeJSfunction("javascript:startAd();");
    }

    public void startVastAd() {
        invokeJSfunction("javascript:startVastAd();");
    }

    public void stopAd() {
        invokeJSfunction("javascript:stopAd();");
    }

    public void stopAndReleaseWebView() {
        if (mWebView != null) {
            mWebView.stopAndReleaseWebView();
        }
    }

    public void stopVastAd() {
        invokeJSfunction("javascript:stopVastAd();");
    }

    /**
     * Created before the WebView so that the WebViewClient callbacks have a handler to send to
     * from the first page event on.
     */
    private void initHandler() {
        mEventHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onHandleLocalUiThreadedEvents(msg);
            }
        };
    }

    /**
     * Sized from the screen until onSizeChanged resizes it from the actual view. It is added after
     * the WebView, so it is drawn above the page.
     */
    private void initProgressLoadingView() {
        mLoadingProgressView = new LoadingProgressView(getContext());
        Point screenSize = Utils.getScreenSize(getContext());
        int progressWidth = (int) (Math.min(screenSize.x, screenSize.y) * LOADING_PROGRESS_DEFAULT_RATIO);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(progressWidth, progressWidth);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mLoadingProgressView, progressParams);
    }

    /**
     * Failures are routed in this order: to the bid error callback while a bid is pending, then to
     * the general listener by message if no load callback is registered, and otherwise to the load
     * callback on the main thread.
     */
    private void onAdFailedToLoad(final int errCode, final String errMsg) {
        if (isRequestingBid) {
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHtmlWeViewListener.onBidRequestError(new KPError(errCode, errMsg));
                }
            });
        } else if (mBannerLoadJSInterface == null) {
            Message msg = Message.obtain();
            msg.what = ON_AD_FAILED_TO_LOAD;
            msg.arg1 = errCode;
            msg.obj = errMsg;
            mEventHandler.sendMessage(msg);
        } else {
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBannerLoadJSInterface.onError(new KPError(errCode, errMsg));
                }
            });
        }
    }

    /**
     * The callback name comes from the page. The lock state is read at once, and the page function
     * is then called with 'true' or 'false' as a string.
     */
    private void onGetParentalLockState(final String callback) {
        if (callback != null) {
            final boolean locked = ParentalLockDialog.isParentalLockActive(getContext());
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    invokeJSfunction("javascript:" + callback + "('" + locked + "');");
                }
            });
        }
    }

    /**
     * Applies WebView settings from the webview_properties object when present and non-null, and
     * then reads showClose.
     */
    private void setAndApplyExternalProperties(JSONObject params) {

        if(params!=null) {
            if (params.has("webview_properties") && !params.isNull("webview_properties")) {

                JSONObject propertiesObject = params.optJSONObject("webview_properties");
                if(propertiesObject!=null && mWebView!=null){
                    mWebView.applyProperties(propertiesObject);
                }
            }

            // A missing showClose key sets the flag to false, replacing the field's default of
            // true. A null params object leaves the flag untouched.
            mIsShowClose = params.optBoolean("showClose",false);
        }
    }

    @JavascriptInterface
    public void FinishBidSession() {
        mHtmlWeViewListener.onFinishBidSession();
    }

    /**
     * Clears the bid flag before notifying, so load failures after the bid response go back to the
     * normal load routes.
     */
    @JavascriptInterface
    public void BidResponse(String bidResponse) {
        isRequestingBid = false;
        mHtmlWeViewListener.onBidResponse(bidResponse);
    }

    /**
     * Registers this whole object, so every public method annotated with JavascriptInterface
     * becomes callable from the page under JS_OBJECT_NAME.
     */
    @SuppressLint("JavascriptInterface")
    protected void applyJavaScriptInterfaces() {
        mWebView.addJavascriptInterface(this, JS_OBJECT_NAME);
    }

    /**
     * Runs on the main thread for every message sent to mEventHandler and forwards each code to
     * the matching listener callback. Unknown codes are ignored.
     */
    protected void onHandleLocalUiThreadedEvents(Message msg) {

        switch (msg.what) {

            case ON_LOAD_STARTED: {

                if (mHtmlWeViewListener != null) {
                    mHtmlWeViewListener.onHtmlStartLoading();
                }
            }
            break;

            case ON_LOAD_FINISHED: {

                if (mHtmlWeViewListener != null) {
                    mHtmlWeViewListener.onHtmlFinishedLoading();
                }

                // The SDK init listener is called for the first finished page only and then
                // cleared, so later page loads do not fire it again.
                if (mSdkInitListener != null) {
                    mSdkInitListener.onInitFinished();
                    mSdkInitListener = null;
                }
            }
            break;

            case ON_VIEW_READY: {

                if (mHtmlWeViewListener != null) {
                    mHtmlWeViewListener.onViewReady();
                }
            }
            break;

            case ON_VIEW_READY_2: {

                if (mHtmlWeViewListener != null) {
                    mHtmlWeViewListener.onViewReady2();
                }
            }
            break;

            case ON_CLOSE: {

                if (mHtmlWeViewListener != null) {
                    mHtmlWeViewListener.onClose();
                }
                // A close from the page also clears the WebView cache and history.
                clearCache();
            }
            break;

            case ON_AD_LOADED: {
                if (mHtmlWeViewListener != null) {
                    mHtmlWeViewListener.onAdLoaded(msg.arg1 == 1);
                }
            }
            break;

            case ON_AD_FAILED_TO_LOAD: {
                if (mHtmlWeViewListener != null) {
                    mHtmlWeViewListener.onAdFailedToLoad(new KPError(msg.arg1, (String) msg.obj));
                }
            }
            break;

            case ON_AD_STARTED: {
                mHtmlWeViewListener.onAdStarted();
            }
            break;

            case ON_AD_IMPRESSION: {
                mHtmlWeViewListener.onAdImpression();
            }
            break;

            case ON_AD_FAILED_TO_START: {
                if (mHtmlWeViewListener != null) {
                    mHtmlWeViewListener.onAdFailedToStart(msg.arg1, (String) msg.obj);
                }
                clearCache();
            }
            break;

            case ON_REWARDED: {
                if (mHtmlWeViewListener != null) {
                    mHtmlWeViewListener.onRewarded();
                }
            }
            break;

            case ON_REWARDED_STARTED: {
                if (mHtmlWeViewListener != null) {
                    mHtmlWeViewListener.onRewardedVideoStarted();
                }
            }
            break;

            case ON_AD_STATE_CHANGE: {
                try {
                    // Uses arg1 as an ordinal. An out-of-range value throws, which is caught, and
                    // the previous state is kept and reported again.
                    mAdState = AdState.values()[msg.arg1];
                } catch (Exception e) {
                }
                if (mHtmlWeViewListener != null) {
                    mHtmlWeViewListener.onAdStateChanged(mAdState);
                }
            }
            break;
        }
    }

    private void onGetDonePlayback() {
        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHtmlWeViewListener != null) {
                    mHtmlWeViewListener.onDonePlayBack();
                }
            }
        });
    }

    /**
     * Entry point for install or store links from the page. It does nothing while clicks are
     * blocked.
     */
    @JavascriptInterface
    public void forwardToGooglePlay(String vendorId, String appId, String link, String widgetType, String styleId, String extraParam) {
        if (blockClick) {
            return;
        }

        onForwardToGooglePlay(vendorId, appId, link, widgetType, styleId, extraParam);
    }

    protected void onForwardToGooglePlay(final String vendorId, final String appId, final String link, final String widgetType, final String styleId, final String extraParam) {
        // Outside a multi-environment build, plain http links are dropped before anything is
        // posted.
        if (!(TestUtils.isMultiEnv()) && (link.startsWith("http://"))) {
            return;
        }

        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {
                int index;
                try {
                    // extraParam carries the item's position; if it is not an integer, position 0
                    // is used. For example, "3" gives 3 and "abc" gives 0.
                    index = Integer.parseInt(extraParam);
                } catch (Exception e) {
                    KPLogger.e(TAG, "Error when trying to parse item index: " + e.getMessage());
                    index = 0;
                }

                ContentItem contentItem = new ContentItem();
                contentItem.setId(appId);
                contentItem.setName("");
                contentItem.setData(link);
                contentItem.setContentType(ContentType.PROMOTED_PLAY_APPLICATION);
                contentItem.setAdvertiserID(vendorId);

                contentItem.setIsPromoted(true);

                // A promoted-application item is built from the page's values and handed to the
                // click handler only while the stored Activity is still reachable.
                if (mInFocusActivityContext != null && mInFocusActivityContext.get() != null) {
                    ContentExecutionHandler.handleContentItemClick(mInFocusActivityContext.get(), contentItem, widgetType, styleId, index, false, null);
                }
            }
        });
    }

    /**
     * Returns its value synchronously to the page, computed for the current widget type.
     */
    @JavascriptInterface
    public String getParams() {
        return apiManager.getWebViewParameters(mWidgetType);
    }

    @JavascriptInterface
    public void setDeviceOrientation(final int orientation) {
        invokeSetDeviceOrientation(orientation);
    }

    public String getWidgetType() {
        return mWidgetType;
    }

    @JavascriptInterface
    public void getLocalParameter(final String requestID, final String key) {
        try {
            onGetLocalParam(requestID, key);
        } catch (Exception e) {
            String str = e.getLocalizedMessage();
            Log.d(TAG, "HtmlViewWrapper | onStoreLocalParameter | error: " + str);
        }
    }

    @JavascriptInterface
    public void getParentalLockStatus(final String requestID) {
        try {
            onGetParentalLockState(requestID);
        } catch (Exception e) {
            String str = e.getLocalizedMessage();
            Log.d(TAG, "HtmlViewWrapper | onStoreLocalParameter | error: " + str);
        }
    }

    /**
     * Goes through mEventHandler so that the listener's onClose and the cache clear run on the
     * main thread.
     */
    @JavascriptInterface
    public void onInvokeCloseClick() {
        mEventHandler.sendEmptyMessage(ON_CLOSE);
    }

    @JavascriptInterface
    public void onInvokeMaximize() {
        invokeMaximizedClick();
    }

    @JavascriptInterface
    public void onInvokeParentalClick() {
        invokeParentalClick();
    }

    @JavascriptInterface
    public void onRewardedVideoStarted() {
        Message msg = Message.obtain();
        msg.what = ON_REWARDED_STARTED;
        mEventHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void onStoreLocalParameter(final String key, final String value, final String storageLifeTime) {
        try {
            onRequestStoreLocalParam(key, value, storageLifeTime);
        } catch (Exception e) {
            String str = e.getLocalizedMessage();
            Log.d(TAG, "HtmlViewWrapper | onStoreLocalParameter | error: " + str);
        }
    }

    @JavascriptInterface
    public void onViewReady() {
        mEventHandler.sendEmptyMessage(ON_VIEW_READY);
    }

    @JavascriptInterface
    public void onViewReady2() {
        mEventHandler.sendEmptyMessage(ON_VIEW_READY_2);
    }

    @JavascriptInterface
    public void simulateClick(String jsonArrayString, int positionIndex) {

        try {

            invokeOnSimulateClick(jsonArrayString, positionIndex);

        } catch (Exception e) {
            String string = e.getLocalizedMessage();
            if (!TextUtils.isEmpty(string)) {
                KPLogger.e(string);
            }
        }
    }

    @JavascriptInterface
    public void toggleLoadingState(String visible) {
        try {
            // Boolean.parseBoolean does not throw: any string other than true, in any letter case,
            // gives false and hides the spinner.
            onToggleLoadingState(Boolean.parseBoolean(visible));
        } catch (Exception e) {
            KPLogger.e(TAG, "Error when trying to parse isLoading parameter: " + e.getMessage());
        }
    }

    /**
     * Uses a zero delay to move the listener call from the JavaScript thread onto the main thread.
     */
    @JavascriptInterface
    public void toggleWidgetState(final boolean enabled) {
        mEventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mHtmlWeViewListener != null){
                    mHtmlWeViewListener.toggleWidgetState(enabled);
                }
            }
        }, 0);
    }

    /**
     * The order matters: the handler must exist before the WebView's client can send events, and
     * the WebView is added before the spinner so the spinner is drawn on top.
     */
    private void initView(boolean needClearCache) throws Exception{
        initHandler();
        initWebView(needClearCache);
        initProgressLoadingView();
    }

    private void initWebView(boolean needClearCache) throws Exception {
        try {
            mWebView = new HtmlFiveWebView(getContext());
            // Clearing happens right after creation, before any page or bridge is attached.
            if (needClearCache) {
                clearCache();
            }

            // When the WebView reports it became visible, the page gets focus() or blur()
            // depending on whether the window has focus.
            mWebView.setWebViewVisibilityListener(new HtmlFiveWebView.WebViewVisibilityListener() {
                @Override
                public void onWebViewBecameVisible(boolean hasWindowFocus) {
                    if (hasWindowFocus) {
                        invokeJSfunction("javascript:focus()");
                    } else {
                        invokeJSfunction("javascript:blur()");
                    }
                }
            });

            // The bridge is attached before any page is loaded, so the page can reach it from its
            // first script.
            applyJavaScriptInterfaces();
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Every finished page load, including reloads, sends ON_LOAD_FINISHED to the
                    // listener.
                    mEventHandler.sendEmptyMessage(ON_LOAD_FINISHED);

                    // Uses loadUrl with a javascript: URL so that the page reports its body width
                    // and height back into resize.
                    if (mAllowJSResize) {
                        KPLogger.d("HtmlViewWrapper | onPageFinished | calling js.resize");
                        mWebView.loadUrl("javascript:DorlebexAndroid.resize(document.body.getBoundingClientRect().width, document.body.getBoundingClientRect().height)");
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    mEventHandler.sendEmptyMessage(ON_LOAD_STARTED);
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                }

                // Returning true tells the system the app handled the lost renderer, so the app
                // process is not killed. The dead WebView is then torn down through destroy.
                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {

                    if(view != null && view.equals(mWebView)){

                        Log.e(TAG, "WebView called onRenderProcessGone");
                        mHtmlWeViewListener.onErrorReceived("WebView called onRenderProcessGone");
                        destroy();

                        return true;
                    }
                    return false;
                }

                // Outside a multi-environment build, each plain http subresource gets an empty
                // response and so is not fetched.
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    if (!(TestUtils.isMultiEnv()) && (url.startsWith("http://"))) {
                        return new WebResourceResponse(null, null, null);
                    } else {
                        return super.shouldInterceptRequest(view, url);
                    }
                }

                // Returning true cancels the navigation inside the WebView. Blocked clicks and,
                // outside multi-environment builds, http links are cancelled; other URLs are
                // recorded in mLastOverloadUrl first.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (blockClick) {
                        return true;
                    } else if (!(TestUtils.isMultiEnv()) && (url.startsWith("http://"))) {
                        return true;
                    }

                    mLastOverloadUrl = url;

                    KPLogger.d("HtmlViewWrapper | shouldOverrideUrlLoading | url: " + url);

                    // Items of the ROVIO_ITEM content type use the default WebViewClient handling.
                    // All other URLs go to handleOverrideUrlLoading, which by default opens them
                    // through openGooglePlayStore.
                    if (mContentItem != null && mContentItem.getContentType() != null && mContentItem.getContentType() == ContentType.ROVIO_ITEM) {
                        return super.shouldOverrideUrlLoading(view, url);
                    } else {
                        return handleOverrideUrlLoading(view, url);
                    }
                }

                // Legacy error callback; the code and description are routed like a page-reported
                // load failure, including to the bid error callback while a bid is pending.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    KPLogger.d("HtmlViewWrapper | onReceivedError: " + errorCode + ", description: " + description);
                    onAdFailedToLoad(errorCode, description);
                }
            });

            LayoutParams wvParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(mWebView, wvParams);

        } catch (Throwable t) {
            String errMsg = "Failed to init WebView " + t.getMessage();
            Log.e(TAG, "**************************************************************");
            Log.e(TAG, errMsg);
            Log.e(TAG, "**************************************************************");
            // Rethrown as a checked Exception with the message; the constructor catches it and
            // leaves webViewInitialized false.
            throw new Exception(errMsg);
        }
    }

    /**
     * Parses the view index and the reward key and value as integers on the main thread, logging
     * each value that fails to parse.
     */
    protected void onInvokeConversionServed(String vendorId, String appId, final String goal, final String viewIndex, final String rewardKey, final String rewardValue) {
        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {
                int index;
                try {
                    index = Integer.parseInt(viewIndex);
                } catch (Exception e) {
                    KPLogger.e(TAG, "Error when trying to parse positionIndex: " + e.getMessage());
                }

                int keyReward;
                try {
                    keyReward = Integer.parseInt(rewardKey);
                } catch (Exception e) {
                    KPLogger.e(TAG, "Error when trying to parse rewardKey: " + e.getMessage());
                }

                int valueReward;
                try {
                    valueReward = Integer.parseInt(rewardValue);
                } catch (Exception e) {
                    KPLogger.e(TAG, "Error when trying to parse rewardValue: " + e.getMessage());
                }
            }
        });
    }

    protected void invokeMaximizedClick() {
        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHtmlWeViewListener != null) {
                    mHtmlWeViewListener.onOpenMaximized();
                }
            }
        });
    }

    protected void invokeOnImpressionServed(String vendorId, String appId, final String goal, final String viewIndex) {
        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {
                int index;
                try {
                    index = Integer.parseInt(viewIndex);
                } catch (Exception e) {
                    KPLogger.e(TAG, "Error when trying to parse positionIndex: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Builds a ContentItem from the page's JSON and runs it as a user click. A null string does
     * nothing.
     */
    protected void invokeOnSimulateClick(final String jsonArrayString, final int positionIndex) {
        if (jsonArrayString != null) {
            mExecutionHandler.post(new Runnable() {

                @Override
                public void run() {
                    ContentItem contentItem = null;
                    try {
                        HashMap<String, Integer> keysIndices = null;

                        // The expected shape is an array of keys at index 0 and a row of values at
                        // index 1. For example, [["id","name"],["42","Game"]] maps id→0 and
                        // name→1, and the row is read through those indices.
                        JSONArray jsonArray = new JSONArray(jsonArrayString);

                        if (jsonArray.length() > 1) {

                            JSONArray keysJsonArray = jsonArray.getJSONArray(0);

                            // A LinkedHashMap keeps the keys in array order. A duplicate key keeps
                            // only its last index.
                            keysIndices = new LinkedHashMap<String, Integer>();
                            if (keysJsonArray != null && keysJsonArray.length() > 0) {
                                for (int i = 0; i < keysJsonArray.length(); i++) {
                                    keysIndices.put(keysJsonArray.getString(i),i);
                                }
                            }

                            if (keysIndices != null && !keysIndices.isEmpty() && jsonArray.getJSONArray(1) != null) {
                                contentItem = new ContentItem(jsonArray.getJSONArray(1), keysIndices);
                            }
                        }
                    } catch (JSONException e) {
                        String errMsg = e.getLocalizedMessage();
                        if (!TextUtils.isEmpty(errMsg)) {
                            KPLogger.e(errMsg);
                        }
                    }

                    // If the JSON could not be parsed, contentItem stays null and the click is
                    // skipped without touching the gate.
                    if (contentItem != null && mAllowClickHandling) {
                        mAllowClickHandling = false;
                        if (mInFocusActivityContext != null && mInFocusActivityContext.get() != null) {
                            // The widget type and style id come from this wrapper, not from the
                            // page, and the page's position is passed through as given.
                            ContentExecutionHandler.handleContentItemClick(mInFocusActivityContext.get(), contentItem, mWidgetType, mStyleId, positionIndex, true, new ContentExecutionHandler.IOnHandleClickListener() {
                                @Override
                                public void onRestoreClick() {
                                    mAllowClickHandling = true;
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Applies the settings on the main thread. Malformed JSON is ignored and leaves the current
     * settings as they are.
     */
    protected void invokeInitiateWebViewProperties(final String jsonString) {
        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mWebView.applyProperties(new JSONObject(jsonString));
                } catch (JSONException e) {}
            }
        });
    }

    protected void invokeParentalClick() {
        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {
                startParentalLockDialog();
            }
        });
    }

    /**
     * Only applied while the stored Activity is alive. A plain landscape request is widened to
     * sensor landscape so that either landscape side can be used.
     */
    protected void invokeSetDeviceOrientation(final int requestedOrientation) {
        mExecutionHandler.post(() -> {
            if (mInFocusActivityContext != null && mInFocusActivityContext.get() != null && mInFocusActivityContext.get() instanceof Activity) {
                int selectedOrientation = requestedOrientation;
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    selectedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                }
                ((Activity) mInFocusActivityContext.get()).setRequestedOrientation(selectedOrientation);
            }
        });
    }

    /**
     * Subclasses can override this to handle navigations differently. This version opens every URL
     * through openGooglePlayStore and cancels the WebView navigation.
     */
    protected boolean handleOverrideUrlLoading(WebView view, String str) {
        openGooglePlayStore(str);
        return true;
    }

    /**
     * Reads a value stored under this widget type and page URL, then calls the page function named
     * by requestID, or ReturnedValue when it is null.
     */
    protected void onGetLocalParam(String requestID, final String key) {
        final String value = SdkCookieManager.loadData(getContext(), mWidgetType, mHtmlPageUrl, key);
        final String callback = (requestID == null ? "ReturnedValue" : requestID);

        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                // JSONObject.quote makes both strings valid JS literals. A missing value reaches
                // the page as the string "null"; for example, ReturnedValue("k","null").
                invokeJSfunction("javascript:" + callback + "(" + JSONObject.quote(String.valueOf(key)) + "," + JSONObject.quote(String.valueOf(value)) + "  );");
            }
        });
    }

    /**
     * Does nothing if category or action is null; otherwise it logs the event fields together with
     * the style id and widget type on the main thread.
     */
    protected void onInvokeSendEvent(final String type, final String category, final String action, final String label, final String jsonData) {
        if (category == null || action == null) {
            return;
        }

        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {

                KPLogger.d("EVTLOG", "type = " + type);
                KPLogger.d("EVTLOG", "category = " + category);
                KPLogger.d("EVTLOG", "action = " + action);
                KPLogger.d("EVTLOG", "label = " + label);
                KPLogger.d("EVTLOG", "jsonData = " + jsonData);
                KPLogger.d("EVTLOG", "mStyleId = " + mStyleId);
                KPLogger.d("EVTLOG", "mWidgetType = " + mWidgetType);
            }
        });
    }

    /**
     * Does nothing when there is no spinner; otherwise it starts or stops its animation on the
     * main thread.
     */
    protected void onToggleLoadingState(final boolean isLoading) {
        if (mLoadingProgressView != null) {
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isLoading) {
                        mLoadingProgressView.startLoadingAnimation();
                    } else {
                        mLoadingProgressView.stopLoadingAnimation();
                    }
                }
            });
        }
    }

    /**
     * Uses the stored Activity if it is still alive, else this view's context. Reads
     * mContentItem's id, so mContentItem must be non-null; openGooglePlayStore only calls this
     * when it is.
     */
    protected void openGooglePlayInBackground(String link) {
        Context context = mInFocusActivityContext == null || mInFocusActivityContext.get() == null ? getContext() : mInFocusActivityContext.get();
        ContentItem contentItem = new ContentItem();
        contentItem.setContentType(ContentType.PROMOTED_PLAY_APPLICATION);
        contentItem.setData(link);
        contentItem.setId(mContentItem.getId());
        ContentExecutionHandler.handleContentItemClick(context, contentItem, mWidgetType, mStyleId, 0, false, null);
    }

    /**
     * Opens the link in an external app with ACTION_VIEW after the parental check. If the lock is
     * active and the check is not passed, nothing opens.
     */
    protected void openGooglePlayInForground(final String link) {
        final Context context = mInFocusActivityContext == null || mInFocusActivityContext.get() == null ? getContext() : mInFocusActivityContext.get();
        ContentExecutionHandler.checkForParentalLock(context, new ContentExecutionHandler.IOnParentalLockStatusListener() {
            @Override
            public void onLockActive(boolean passed) {
                if (passed) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(link));
                    if (context != null) {
                        // NEW_TASK is needed because the context may be a non-Activity context
                        // taken from getContext().
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(browserIntent);
                    }
                }
            }

            @Override
            public void onLockNotActive() {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(link));
                if (context != null) {
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(browserIntent);
                }
            }
        });
    }

    /**
     * Chooses how to open a link from the current item's type. Promoted applications open through
     * the click handler, HTML items follow their cpi_play flag, and everything else, including a
     * missing item or type, opens in the foreground.
     */
    protected void openGooglePlayStore(final String link) {
        try {
            if (mContentItem != null && mContentItem.getContentType() != null) {

                switch (mContentItem.getContentType()) {

                    case PROMOTED_PLAY_APPLICATION: {

                        openGooglePlayInBackground(link);
                    }
                    break;
                    case HTML: {

                        if (mContentItem.getJSONitem() != null) {
                            try {

                                // Reads the object at position 11 of the item's JSON. If it is
                                // missing or not an object, the exception sends the link to the
                                // foreground path.
                                boolean isBackground = mContentItem.getJSONitem().getJSONObject(11).optBoolean("cpi_play", false);
                                if (isBackground) {
                                    openGooglePlayInBackground(link);
                                } else {
                                    openGooglePlayInForground(link);
                                }
                            } catch (Exception e) {
                                openGooglePlayInForground(link);
                            }
                        } else {
                            openGooglePlayInForground(link);
                        }
                    }
                    break;
                    default: {
                        openGooglePlayInForground(link);
                    }
                    break;
                }
            } else {
                openGooglePlayInForground(link);
            }
        } catch (Exception e) {
            KPLogger.e(TAG, "Error when trying to open google start for promoted app: \n" + e.getMessage());
        }
    }

    /**
     * StorageLife.valueOf runs on the calling thread and throws for an unknown name, which
     * onStoreLocalParameter catches and logs; nothing is saved then.
     */
    protected void onRequestStoreLocalParam(final String key, final String value, final String storageLifeTime) {
        final StorageLife storageLife = StorageLife.valueOf(storageLifeTime);
        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {
                SdkCookieManager.saveData(getContext(), mWidgetType, mHtmlPageUrl, key, value, storageLife);
            }
        });
    }

    /**
     * Opens the dialog only while the stored Activity is alive. The page's lock icon is synced
     * right away and again when the dialog closes or input is entered.
     */
    protected void startParentalLockDialog() {
        if (mInFocusActivityContext != null && mInFocusActivityContext.get() != null) {
            ParentalLockDialog.startParentalDialog(mInFocusActivityContext.get(), false, 0.5f, 0.5f, new ParentalLockDialog.IOnParentalDialogListener() {
                @Override
                public void onCloseDialog() {
                    updateLockIcon();
                }

                @Override
                public void onInputPass(boolean success) {
                    updateLockIcon();
                }
            });
            updateLockIcon();
        }
    }

    /**
     * Pushes the current lock state to the page as 'true' or 'false' through setParentalLockState.
     */
    protected void updateLockIcon() {
        try {
            if (ParentalLockDialog.isParentalLockActive(getContext())) {
                setParentalLockState(true);
            } else {
                setParentalLockState(false);
            }
        } catch (Exception e) {
            KPLogger.e(TAG, "Error when trying to load parental lock image: " + e.getMessage());
        }
    }

    /**
     * Bid variant of loadBanner: the load callback is stored before the bid is passed to the page,
     * so the page's loaded or failed notice reaches it.
     */
    public void loadBanner(String bid, BannerLoadJSInterface jsInterface) {
        mBannerLoadJSInterface = jsInterface;
        loadFromRtb(bid);
    }

    /**
     * Its constant order matters, because onAdStateChanged indexes values() with the page's
     * integer.
     */
    public enum AdState {
        AD_PLAYING,
        AD_STOPED
    }

    public interface BannerInvokeUrlInterface {
        void onResponse(String response);
    }

    /**
     * Used by loadBanner; when one is registered, load results go here on the main thread instead
     * of to the general listener.
     */
    public interface BannerLoadJSInterface {
        void onError(KPError error);

        void onSuccess();
    }

    /**
     * Used by showBanner; when one is registered, start, impression and start-failure notices go
     * here on the main thread.
     */
    public interface BannerShowJSInterface {
        void onError(int errCode, String errMsg);

        void onImpression();

        void onSuccess();
    }

    public interface BidManagerCallback {
        void onBidResponse(String response);

        void onError(int errorCode, String errorMessage);

        void onFinishWebBidSession();

        void onReady();
    }

    /**
     * Called once, on the first finished page load after it is set, and then dropped.
     */
    public interface IOnInitFinishedListener {
        void onInitFinished();
    }
}
