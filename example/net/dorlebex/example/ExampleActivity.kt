/*
 * Starts the SDK with fixed example credentials and, once it reports success, builds an
 * HtmlViewWrapper, makes it the whole screen and loads the URL given in the intent's page_url
 * extra. The built view stays reachable through adView so a host can drive its WebView, and a
 * dynamic proxy prints every listener call the view makes.
 */
package net.dorlebex.example

import android.app.Activity
import android.os.Bundle
import com.cymevia.sdk.ads.internal.html_view.HtmlViewWrapper
import com.cymevia.sdk.ads.internal.html_view.IOnHtmlWebViewInterface
import net.dorlebex.sdk.Dorlebex
import net.dorlebex.sdk.DorlebexInitializationListener
import java.lang.reflect.Proxy

/**
 * An app's screen that initializes the SDK and, once it is ready, shows an ad page.
 */
class ExampleActivity : Activity() {

    /**
     * Null until initialization succeeds and showAd has run; a host reads it after the activity is
     * set up.
     */
    var adView: HtmlViewWrapper? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Dorlebex.initialize(this, "example-publisher", "example-token", object : DorlebexInitializationListener {
            override fun onInitSuccess() {
                println("Dorlebex initialized: ${Dorlebex.isInitialized()}, SDK ${Dorlebex.SDKVersion}")
                showAd()
            }

            override fun onInitError(error: String) {
                println("Dorlebex initialization failed: $error")
            }
        })
    }

    private fun showAd() {
        val view = HtmlViewWrapper(this, Dorlebex.apiManager, false)
        view.setInFocusActivityContext(this)
        view.setHtmlWebViewListener(printingListener())
        setContentView(view)
        view.loadHtml(intent.getStringExtra(EXTRA_PAGE_URL))
        adView = view
    }

    /** Prints each call that the ad view makes to its listener. */
    private fun printingListener(): IOnHtmlWebViewInterface =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IOnHtmlWebViewInterface::class.java)) { _, method, args ->
            println("Ad event: ${method.name}${args?.joinToString(prefix = "(", postfix = ")") ?: "()"}")
            // All of the listener's methods return void, so null is a fitting result for them.
            null
        } as IOnHtmlWebViewInterface

    companion object {
        const val EXTRA_PAGE_URL = "page_url"
    }
}
