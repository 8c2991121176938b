package net.dorlebex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cymevia.sdk.ads.internal.html_view.HtmlViewWrapper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Plays Android's part for the example: starts ExampleActivity, lets the WebView finish its page,
 * makes one call that the page's script would make and prints what the app received.
 * Run it with the README's example command; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        HttpServer server = servePage("<html><body>Example ad</body></html>");
        try {
            System.setProperty("dorlebex.multi_env", "true");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.html";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                    .putExtra(ExampleActivity.EXTRA_PAGE_URL, url);
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();

            WebView webView = activity.getAdView().mWebView;
            System.out.println("WebView asked to load: " + shadowOf(webView).getLastLoadedUrl());
            webView.getWebViewClient().onPageStarted(webView, url, null);
            webView.getWebViewClient().onPageFinished(webView, url);
            HtmlViewWrapper bridge = (HtmlViewWrapper) shadowOf(webView).getJavascriptInterface("DorlebexAndroid");
            System.out.println("Page parameters: " + bridge.getParams());
            bridge.notifyAdLoaded(true);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.clearProperty("dorlebex.multi_env");
            server.stop(0);
        }
    }

    /** Serves one page on this machine's loopback, as the ad server would. */
    public static HttpServer servePage(String html) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
