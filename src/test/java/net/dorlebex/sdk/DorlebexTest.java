/*
 * Tests Dorlebex's static entry points under Robolectric. initialize reports to its listener
 * before returning and keeps the credentials. The parameters the DorlebexAndroid bridge gives the
 * page carry the SDK version, credentials, widget type, extension and GDPR override. A low-memory
 * call on the application empties the shared page cache. Extension values live in
 * DorlebexConstantDef, which tests change, so they are reset after each test.
 */
package net.dorlebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cymevia.general.cache.CacheWebViewFactory;
import com.cymevia.sdk.ads.internal.html_view.HtmlViewWrapper;
import com.sun.net.httpserver.HttpServer;

import net.dorlebex.example.ExampleHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DorlebexTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener outcomes in order: success adds one entry and each error adds one prefixed entry.
     */
    private final List<String> results = new ArrayList<>();

    private final DorlebexInitializationListener listener = new DorlebexInitializationListener() {
        @Override
        public void onInitSuccess() {
            results.add("success");
        }

        @Override
        public void onInitError(String error) {
            results.add("error: " + error);
        }
    };

    @After
    public void resetExtension() {
        // Tests change the extension through setExtension; setting both values back to none keeps
        // later tests on the default.
        DorlebexConstantDef.INSTANCE.setEXTENSION_TYPE("none");
        DorlebexConstantDef.INSTANCE.setEXTENSION_VERSION("none");
    }

    @Test
    public void initializeTellsSuccessAndKeepsCredentials() {
        Dorlebex.initialize(app, "pub-1", "token-1", listener);

        // Nothing is idled first, so the listener has been called before initialize returns.
        assertEquals(List.of("success"), results);
        assertTrue(Dorlebex.isInitialized());
        assertEquals("pub-1", Dorlebex.Companion.getPublisherId());
        assertEquals("token-1", Dorlebex.Companion.getToken());
        assertEquals("pub-1", Dorlebex.Companion.getApiManager().getPublisherId());
    }

    @Test
    public void initializeRefusesEmptyPublisherIdOrToken() {
        // An empty publisher id or token is refused: isInitialized stays false and the listener
        // gets one error for each call.
        Dorlebex.initialize(app, "", "token-1", listener);
        assertFalse(Dorlebex.isInitialized());
        Dorlebex.initialize(app, "pub-1", "", listener);
        assertFalse(Dorlebex.isInitialized());

        assertEquals(2, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("error: "));
        assertTrue(results.get(1), results.get(1).startsWith("error: "));
    }

    @Test
    public void pageParametersCarryVersionExtensionAndConsent() throws Exception {
        Dorlebex.initialize(app, "pub-1", "token-1", listener);
        HtmlViewWrapper wrapper = new HtmlViewWrapper(app, Dorlebex.Companion.getApiManager(), false);
        wrapper.setWidgetType("interstitial");
        // getParams is read straight from the bridge object, as the page would call it.
        HtmlViewWrapper bridge = (HtmlViewWrapper) shadowOf(wrapper.mWebView).getJavascriptInterface("DorlebexAndroid");

        JSONObject params = new JSONObject(bridge.getParams());
        assertEquals("10.1.6", Dorlebex.getSDKVersion());
        assertEquals("10.1.6", params.getString("sdk_version"));
        assertEquals("pub-1", params.getString("publisher_id"));
        assertEquals("token-1", params.getString("token"));
        assertEquals("interstitial", params.getString("widget_type"));
        // force_gdpr is -1 until setForceGdpr sets it.
        assertEquals(-1, params.getInt("force_gdpr"));

        Dorlebex.setExtension("flutter", "3.1");
        bridge.setForceGdpr(1);
        params = new JSONObject(bridge.getParams());
        // The flutter extension type is sent with an android_ prefix, and its version is sent as
        // given.
        assertEquals("android_flutter", params.getString("extension_type"));
        assertEquals("3.1", params.getString("extension_version"));
        assertEquals(1, params.getInt("force_gdpr"));

        Dorlebex.setExtension("unity", "2022.3");
        // The unity type is sent without that prefix.
        assertEquals("unity", new JSONObject(bridge.getParams()).getString("extension_type"));
    }

    @Test
    public void lowMemoryEmptiesThePageCache() throws Exception {
        HttpServer server = ExampleHost.servePage("<html>ad</html>");
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/low-memory.html";
            Dorlebex.initialize(app, "pub-1", "token-1", listener);
            CacheWebViewFactory cache = CacheWebViewFactory.getInstance();
            CountDownLatch fetched = new CountDownLatch(1);
            // The URL is both the cache key and the source; the callback counts down whether or
            // not the fetch succeeded, so hasCache below tells a failed fetch from a timeout.
            cache.addCacheAsync(url, url, success -> fetched.countDown());
            assertTrue(fetched.await(5, TimeUnit.SECONDS));
            assertTrue(cache.hasCache(url));

            // After initialize, the application's low-memory call clears the shared cache; the
            // main looper is idled before the check.
            app.onLowMemory();
            shadowOf(Looper.getMainLooper()).idle();

            assertFalse(cache.hasCache(url));
        } finally {
            server.stop(0);
        }
    }
}
