/*
 * Robolectric tests drive an HtmlViewWrapper from two sides. Commands called on the wrapper are
 * checked through the JavaScript its shadow WebView last evaluated. Calls on the object registered
 * as DorlebexAndroid are checked through a proxy listener that logs each callback's name and
 * arguments. Most bridge calls reach the listener or the UI only after the main looper is idled,
 * so tests idle between a call and its assertion. Each test gets a fresh activity, Dorlebex
 * initialization and wrapper from setUp.
 */
package com.cymevia.sdk.ads.internal.html_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cymevia.general.cache.CacheWebViewFactory;
import com.cymevia.general.loading_progress_view.LoadingProgressView;
import com.cymevia.general.parentalLock.ParentalLockDialog;
import com.cymevia.general.structure.ContentItem;
import com.cymevia.sdk.KPError;
import com.cymevia.sdk.ads.AdType;
import com.sun.net.httpserver.HttpServer;

import net.dorlebex.example.ExampleHost;
import net.dorlebex.sdk.Dorlebex;
import net.dorlebex.sdk.DorlebexInitializationListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class HtmlViewWrapperTest {

    /**
     * One content item in table form: the first array names the columns and the second holds the
     * values, so a click with index 0 opens the data URL, which the lock tests expect.
     */
    private static final String ITEM = "[[\"id\",\"name\",\"data\",\"content_type\"],"
            + "[\"app-1\",\"Game\",\"https://play.test/app-1\",\"PROMOTED_PLAY_APPLICATION\"]]";

    /**
     * Callback names in arrival order, duplicates kept, so the order assertions also catch
     * repeated or missing calls.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Arguments of the latest call for each callback name; a repeated name overwrites the earlier
     * entry.
     */
    private final Map<String, Object[]> eventArgs = new HashMap<>();
    private Activity activity;
    private HtmlViewWrapper wrapper;
    /**
     * The object the page sees as DorlebexAndroid; the first test shows it is the wrapper itself.
     */
    private HtmlViewWrapper bridge;
    private ShadowWebView webView;

    @Before
    public void setUp() {
        // setup() moves the activity through create, start and resume, so it can take a content
        // view and start intents that its shadow records.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both credentials are nonempty, so initialization succeeds before getApiManager is read
        // below; the listener ignores the outcome.
        Dorlebex.initialize(activity, "pub-1", "token-1", new DorlebexInitializationListener() {
            @Override
            public void onInitSuccess() {
            }

            @Override
            public void onInitError(String error) {
            }
        });
        wrapper = new HtmlViewWrapper(activity, Dorlebex.Companion.getApiManager(), false);
        activity.setContentView(wrapper);
        // Gives the wrapper this activity as its in-focus context; the last link test builds a
        // second wrapper without it.
        wrapper.setInFocusActivityContext(activity);
        // A dynamic proxy implements every IOnHtmlWebViewInterface method at once, recording the
        // name and arguments; returning null only suits methods whose result is void or an object.
        wrapper.setHtmlWebViewListener((IOnHtmlWebViewInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IOnHtmlWebViewInterface.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    eventArgs.put(method.getName(), args);
                    return null;
                }));
        // Shadow of the wrapper's real WebView, used to read the last loaded URL, the last loaded
        // data and the last evaluated script.
        webView = shadowOf(wrapper.mWebView);
        bridge = (HtmlViewWrapper) webView.getJavascriptInterface("DorlebexAndroid");
    }

    @After
    public void tearDown() {
        // In this file only the cache test sets this property; clearing it means the plain-http
        // test sees the default.
        System.clearProperty("dorlebex.multi_env");
    }

    private static void idle() {
        // Runs everything queued on the paused main looper; bridge callbacks and UI changes made
        // through posts take effect only here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the open lock dialog, rightly or not, and presses OK. */
    private static void answerDialog(boolean right) {
        // The lock dialog is taken as the latest shown dialog; its content view's first child
        // holds the question text, answer field and OK button at indexes 0, 1 and 2.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        Matcher question = Pattern.compile("(\\d+) x (\\d+)").matcher(((TextView) layout.getChildAt(0)).getText());
        assertTrue(question.find());
        // For a question "6 x 7" the right answer is 42 and the wrong one 43, since product + 1
        // always differs from the product.
        int product = Integer.parseInt(question.group(1)) * Integer.parseInt(question.group(2));
        ((EditText) layout.getChildAt(1)).setText(String.valueOf(right ? product : product + 1));
        layout.getChildAt(2).performClick();
        idle();
        // Whether the answer was right or wrong, OK must close the dialog.
        assertFalse(dialog.isShowing());
    }

    private void assertOpened(String url) {
        // getNextStartedActivity removes the intent it returns, so each call checks one new start,
        // and a later null means nothing else started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Only the last evaluated script is compared, so a command that evaluates several scripts is
     * checked by its final one.
     */
    private void assertEvaluates(String expectedJs, Runnable command) {
        command.run();
        idle();
        assertEquals(expectedJs, webView.getLastEvaluatedJavascript());
    }

    @Test
    public void buildsAJavaScriptViewWithBridgeAndHiddenLoadingIndicator() {
        assertTrue(wrapper.webViewInitialized);
        assertTrue(wrapper.mWebView.getSettings().getJavaScriptEnabled());
        assertSame(wrapper, bridge);
        // Child 1 is the loading indicator, hidden at first; after destroy it is the only child
        // left.
        View indicator = wrapper.getChildAt(1);
        assertTrue(indicator instanceof LoadingProgressView);
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void firstLoadFetchesIntoCacheAndLaterLoadShowsCachedPage() throws Exception {
        // Set so the local server's plain http address is loaded; the next test shows such an
        // address is not loaded without it.
        System.setProperty("dorlebex.multi_env", "true");
        HttpServer server = ExampleHost.servePage("<html>cached ad</html>");
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/first.html";
            List<String> initFinished = new ArrayList<>();
            wrapper.setSdkInitListener(() -> initFinished.add("finished"));

            // The first load goes to the network URL itself and also fills the shared cache in the
            // background, which the polling below waits for.
            wrapper.loadHtml(url);
            assertEquals(url, webView.getLastLoadedUrl());
            // Polls every 20 ms for at most 5 seconds; a timeout is not asserted here but shows as
            // a failure of the cached-data checks below.
            long deadline = System.currentTimeMillis() + 5000;
            while (!CacheWebViewFactory.getInstance().hasCache(url) && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            // With the page cached, reloading feeds the stored HTML through loadDataWithBaseURL
            // with the original URL as base instead of fetching again.
            wrapper.reloadHtml();
            assertEquals(url, webView.getLastLoadDataWithBaseURL().baseUrl);
            assertEquals("<html>cached ad</html>", webView.getLastLoadDataWithBaseURL().data);

            // Two start/finish pairs are driven by hand; each pair yields its listener events, but
            // the SDK init listener must fire only once.
            for (int i = 0; i < 2; i++) {
                wrapper.mWebView.getWebViewClient().onPageStarted(wrapper.mWebView, url, null);
                wrapper.mWebView.getWebViewClient().onPageFinished(wrapper.mWebView, url);
            }
            // Uses the int-code error callback with -2; the KPError passed on keeps that code
            // unchanged.
            wrapper.mWebView.getWebViewClient().onReceivedError(wrapper.mWebView, -2, "host lookup", url);
            idle();
            assertEquals(List.of("onHtmlStartLoading", "onHtmlFinishedLoading", "onHtmlStartLoading",
                    "onHtmlFinishedLoading", "onAdFailedToLoad"), events);
            assertEquals(List.of("finished"), initFinished);
            assertEquals(-2, ((KPError) eventArgs.get("onAdFailedToLoad")[0]).getErrorCode());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void plainHttpPageIsNotLoadedOutsideATestEnvironment() {
        // Without the multi-env property a plain http address is not loaded at all, so the shadow
        // records no URL.
        wrapper.loadHtml("http://127.0.0.1:9/refused.html");
        assertNull(webView.getLastLoadedUrl());
    }

    @Test
    public void commandsEvaluateTheirJavaScriptCalls() throws Exception {
        JSONObject params = new JSONObject("{\"size\":1}");
        // A JSONObject goes to loadBanner, while a String is taken as a bid and passed to
        // loadFromBid as is; null callback objects are accepted.
        assertEvaluates("javascript:loadBanner({\"size\":1});", () -> wrapper.loadBanner(params, null));
        assertEvaluates("javascript:loadFromBid({\"bid\":2});", () -> wrapper.loadBanner("{\"bid\":2}", null));
        assertEvaluates("javascript:showBanner();", () -> wrapper.showBanner(null));
        assertEvaluates("javascript:hideBanner();", wrapper::hideBanner);
        assertEvaluates("javascript:startAd();", wrapper::startAd);
        assertEvaluates("javascript:stopAd();", wrapper::stopAd);
        // requestBid picks the page function by AdType, one each for Banner, Interstitial and
        // Rewarded.
        assertEvaluates("javascript:sendBannerBidRequest();", () -> wrapper.requestBid(AdType.Banner));
        assertEvaluates("javascript:sendInterstitialBidRequest();", () -> wrapper.requestBid(AdType.Interstitial));
        assertEvaluates("javascript:sendRewardedBidRequest();", () -> wrapper.requestBid(AdType.Rewarded));
        assertEvaluates("javascript:confirmWin(1.5);", () -> wrapper.confirmWin(1.5));
        assertEvaluates("javascript:confirmLoss(0.5,2);", () -> wrapper.confirmLoss(0.5, 2));
        assertEvaluates("javascript:loadContent('video','toon');", () -> wrapper.loadContent("video", "toon"));
        // invokeUrl prefixes javascript: to the script as given and adds no semicolon.
        assertEvaluates("javascript:openPage()", () -> wrapper.invokeUrl("openPage()", null));
        // The VAST count reaches the page as a quoted string: 3 becomes '3'.
        assertEvaluates("javascript:requestAds('3');", () -> wrapper.requestVastAds(3));
        assertEvaluates("javascript:pauseVastAd();", wrapper::pauseVastAd);
        assertEvaluates("javascript:dorlebexOnMaximize();", wrapper::requestMaximize);
        assertEvaluates("javascript:dorlebexOnMinimize();", wrapper::requestMinimize);
        assertEvaluates("javascript:dorlebexOnWidgetClose('banner');", () -> wrapper.requestWidgetClose("banner"));
        // requestFocusOff calls into toonsWebApi rather than a dorlebex-prefixed function, again
        // without a semicolon.
        assertEvaluates("javascript:toonsWebApi.appBackground()", wrapper::requestFocusOff);
    }

    @Test
    public void bridgeEventsReachTheListenerOnTheMainThread() {
        // With a banner bid pending, the first load failure is reported as onBidRequestError with
        // code 7; after the bid response and session end, the failure with code 3 arrives as
        // onAdFailedToLoad.
        wrapper.requestBid(AdType.Banner);
        bridge.notifyAdFailedToLoad(7, "no fill");
        idle();
        bridge.BidResponse("{\"price\":1}");
        bridge.FinishBidSession();
        bridge.notifyAdLoaded(true);
        bridge.notifyAdFailedToLoad(3, "timeout");
        bridge.notifyAdStarted();
        bridge.notifyAdFailedToStart(4, "no video");
        bridge.notifyAdImpression();
        bridge.onAdStateChanged(0);
        bridge.onRewarded();
        bridge.onRewardedVideoStarted();
        bridge.onDone();
        bridge.onViewReady();
        bridge.onViewReady2();
        bridge.onInvokeCloseClick();
        bridge.onInvokeMaximize();
        bridge.toggleWidgetState(true);
        // One idle delivers all queued callbacks, in the order they were made.
        idle();

        // Several bridge names differ from the listener's: onDone becomes onDonePlayBack,
        // onInvokeCloseClick becomes onClose and onInvokeMaximize becomes onOpenMaximized.
        assertEquals(List.of("onBidRequestError", "onBidResponse", "onFinishBidSession", "onAdLoaded", "onAdFailedToLoad",
                "onAdStarted", "onAdFailedToStart", "onAdImpression", "onAdStateChanged", "onRewarded",
                "onRewardedVideoStarted", "onDonePlayBack", "onViewReady", "onViewReady2", "onClose", "onOpenMaximized",
                "toggleWidgetState"), events);
        assertEquals(7, ((KPError) eventArgs.get("onBidRequestError")[0]).getErrorCode());
        assertEquals("timeout", ((KPError) eventArgs.get("onAdFailedToLoad")[0]).getMessage());
        // State code 0 maps to AD_PLAYING.
        assertEquals(HtmlViewWrapper.AdState.AD_PLAYING, eventArgs.get("onAdStateChanged")[0]);
    }

    @Test
    public void bannerInterfacesTakeTheirEventsInsteadOfTheListener() {
        List<String> banner = new ArrayList<>();
        // Passing callback objects routes load and show results to them instead of the listener,
        // and both load outcomes reach the same object.
        wrapper.loadBanner(new JSONObject(), new HtmlViewWrapper.BannerLoadJSInterface() {
            @Override
            public void onError(KPError error) {
                banner.add("load error " + error.getErrorCode());
            }

            @Override
            public void onSuccess() {
                banner.add("loaded");
            }
        });
        wrapper.showBanner(new HtmlViewWrapper.BannerShowJSInterface() {
            @Override
            public void onError(int errCode, String errMsg) {
                banner.add("show error " + errCode);
            }

            @Override
            public void onImpression() {
                banner.add("impression");
            }

            @Override
            public void onSuccess() {
                banner.add("shown");
            }
        });
        // This callback receives the text the page sends back through onInvokeUrlResponse.
        wrapper.invokeUrl("ping()", response -> banner.add("response " + response));
        bridge.notifyAdLoaded(true);
        bridge.notifyAdFailedToLoad(5, "bad");
        bridge.notifyAdStarted();
        bridge.notifyAdImpression();
        bridge.notifyAdFailedToStart(6, "gone");
        bridge.onInvokeUrlResponse("pong");
        idle();

        // "response pong" comes first although it was sent last, so it is not queued behind the
        // other five; notifyAdStarted is reported as shown.
        assertEquals(List.of("response pong", "loaded", "load error 5", "shown", "impression", "show error 6"), banner);
        // The listener hears none of these calls.
        assertTrue(events.isEmpty());
    }

    @Test
    public void storedValuesComeBackToTheNamedCallback() {
        wrapper.setWidgetType("rewarded");
        // Values are kept with a scope; SESSION and PERMANENT are accepted, and the FOREVER and
        // null scopes must not throw.
        bridge.onStoreLocalParameter("coins", "12", "SESSION");
        bridge.onStoreLocalParameter("level", "3", "PERMANENT");
        bridge.onStoreLocalParameter("bad", "1", "FOREVER");
        bridge.onStoreLocalParameter("bad", "1", null);
        idle();

        // getLocalParameter calls the named page function with key and value as quoted strings,
        // with two spaces before the closing parenthesis.
        assertEvaluates("javascript:onCoins(\"coins\",\"12\"  );", () -> bridge.getLocalParameter("onCoins", "coins"));
        assertEvaluates("javascript:onLevel(\"level\",\"3\"  );", () -> bridge.getLocalParameter("onLevel", "level"));
        // An unknown key still answers, with the value written as the text null in quotes.
        assertEvaluates("javascript:onMissing(\"absent\",\"null\"  );", () -> bridge.getLocalParameter("onMissing", "absent"));
    }

    @Test
    public void propertiesApplyFromBridgeAndFromContentItem() throws Exception {
        // Properties from the page apply after idling: the ARGB string #FF00FF00 becomes the color
        // int 0xFF00FF00.
        bridge.onInitWebViewWithProperties("{\"background_color\":\"#FF00FF00\",\"media_playback_requires_user_gesture\":false}");
        idle();
        assertEquals(0xFF00FF00, webView.getBackgroundColor());
        assertFalse(wrapper.mWebView.getSettings().getMediaPlaybackRequiresUserGesture());

        // Maps column names to array positions, so an item's id is at 0, its URL at 1 and its
        // extra-parameters object at 2.
        HashMap<String, Integer> keys = new HashMap<>(Map.of("id", 0, "data", 1, "extra_parameters", 2));
        // setData applies webview_properties and showClose from the extra parameters at once,
        // without idling.
        wrapper.setData(new ContentItem(new JSONArray("[\"7\",\"https://ads.test/7\",{\"showClose\":false,"
                + "\"webview_properties\":{\"background_color\":\"#FF0000FF\"}}]"), keys));
        assertEquals(0xFF0000FF, webView.getBackgroundColor());
        assertFalse(wrapper.isShowClose());

        // A later item with showClose true turns the close option back on, so a false value does
        // not stick.
        wrapper.setData(new ContentItem(new JSONArray("[\"8\",\"https://ads.test/8\",{\"showClose\":true}]"), keys));
        assertTrue(wrapper.isShowClose());
    }

    @Test
    public void loadingIndicatorTogglesAndResizeSetsPixelSize() {
        View indicator = wrapper.getChildAt(1);
        // The page's toggle takes the strings true and false and acts after idling, whereas the
        // direct show and hide calls act immediately.
        bridge.toggleLoadingState("true");
        idle();
        assertEquals(View.VISIBLE, indicator.getVisibility());
        bridge.toggleLoadingState("false");
        idle();
        assertEquals(View.GONE, indicator.getVisibility());
        wrapper.showLoadingProgressView();
        assertEquals(View.VISIBLE, indicator.getVisibility());
        wrapper.hideLoadingProgressView();
        assertEquals(View.GONE, indicator.getVisibility());

        // Sizes arrive in dp and become pixels by multiplying by density and truncating; for
        // example, 320 by 50 at density 2 becomes 640 by 100.
        bridge.resize(320, 50);
        idle();
        float density = Resources.getSystem().getDisplayMetrics().density;
        assertEquals((int) (320 * density), wrapper.getLayoutParams().width);
        assertEquals((int) (50 * density), wrapper.getLayoutParams().height);

        // A zero width is reported to the listener as onErrorReceived, the only event this test
        // produces.
        bridge.resize(0, 50);
        idle();
        assertEquals(List.of("onErrorReceived"), events);
    }

    @Test
    public void lifecyclePausesFocusesReleasesAndDestroys() {
        wrapper.pauseWebView();
        wrapper.resumeWebView();
        assertTrue(webView.wasOnPauseCalled());
        assertTrue(webView.wasOnResumeCalled());

        // Window focus changes on the WebView itself tell the page through focus() and blur().
        assertEvaluates("javascript:focus()", () -> wrapper.mWebView.onWindowFocusChanged(true));
        assertEvaluates("javascript:blur()", () -> wrapper.mWebView.onWindowFocusChanged(false));

        // Releasing loads about:blank into the view rather than destroying it.
        wrapper.stopAndReleaseWebView();
        assertEquals("about:blank", webView.getLastLoadedUrl());
        wrapper.clearCache();
        assertTrue(webView.wasClearCacheCalled());

        // destroy comes last because it destroys the view, sets mWebView to null and removes it,
        // leaving only the loading indicator.
        wrapper.destroy();
        assertTrue(webView.wasDestroyCalled());
        assertNull(wrapper.mWebView);
        assertEquals(1, wrapper.getChildCount());
    }

    @Test
    public void lockButtonSwitchesTheLockOnlyOnARightAnswer() {
        // The lock starts off, so the status callback receives 'false' as a quoted string.
        bridge.getParentalLockStatus("onLock");
        idle();
        assertEquals("javascript:onLock('false');", webView.getLastEvaluatedJavascript());

        bridge.onInvokeParentalClick();
        idle();
        // A wrong answer leaves the lock off, yet the page is still told the current state.
        answerDialog(false);
        assertFalse(ParentalLockDialog.isParentalLockActive(activity));
        assertEquals("javascript:dorlebexOnParentalLockStateChanged('false');", webView.getLastEvaluatedJavascript());

        bridge.onInvokeParentalClick();
        idle();
        // A right answer switches the lock on, and the page hears 'true'.
        answerDialog(true);
        assertTrue(ParentalLockDialog.isParentalLockActive(activity));
        assertEquals("javascript:dorlebexOnParentalLockStateChanged('true');", webView.getLastEvaluatedJavascript());
    }

    @Test
    public void clickedItemOpensItsLinkBehindTheLock() {
        // With the lock off, a click opens the item's data URL at once, with no dialog.
        bridge.simulateClick(ITEM, 0);
        idle();
        assertOpened("https://play.test/app-1");

        // Switches the lock on through the lock button and a right answer.
        bridge.onInvokeParentalClick();
        idle();
        answerDialog(true);

        bridge.simulateClick(ITEM, 0);
        idle();
        // With the lock on, each click first asks the question, and a wrong answer opens nothing.
        answerDialog(false);
        assertNull(shadowOf(activity).getNextStartedActivity());

        bridge.simulateClick(ITEM, 0);
        idle();
        // A right answer lets the same click open the link.
        answerDialog(true);
        assertOpened("https://play.test/app-1");
    }

    @Test
    public void blockedClickOpensNothingAndAFollowedLinkOpens() {
        // setBlockClick(true) makes forwardToGooglePlay open nothing; once clicks are allowed
        // again, the URL argument is what opens.
        bridge.setBlockClick(true);
        bridge.forwardToGooglePlay("vendor", "app-2", "https://play.test/app-2", "banner", "style", "0");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        bridge.setBlockClick(false);
        bridge.forwardToGooglePlay("vendor", "app-2", "https://play.test/app-2", "banner", "style", "0");
        idle();
        assertOpened("https://play.test/app-2");

        // The client keeps this https navigation out of the view: it returns true and opens the
        // URL as an ACTION_VIEW intent.
        assertTrue(wrapper.mWebView.getWebViewClient().shouldOverrideUrlLoading(wrapper.mWebView, "https://play.test/app-3"));
        assertOpened("https://play.test/app-3");

        // This second wrapper gets no in-focus activity and is not attached, yet its link still
        // opens through the activity passed to the constructor.
        HtmlViewWrapper withoutActivity = new HtmlViewWrapper(activity, Dorlebex.Companion.getApiManager(), false);
        withoutActivity.mWebView.getWebViewClient().shouldOverrideUrlLoading(withoutActivity.mWebView, "https://play.test/app-4");
        assertOpened("https://play.test/app-4");
    }

    @Test
    public void pageSetsTheActivityOrientation() {
        // Orientation value 0 is applied as SENSOR_LANDSCAPE rather than as given, while the
        // portrait constant is applied unchanged.
        bridge.setDeviceOrientation(0);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        bridge.setDeviceOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
