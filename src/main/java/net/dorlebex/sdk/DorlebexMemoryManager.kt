/*
 * Answers Android memory callbacks by clearing the CacheWebViewFactory singleton's cache:
 * onLowMemory always clears it, and onTrimMemory clears it only for levels at or above
 * TRIM_MEMORY_RUNNING_LOW. Configuration changes do nothing.
 */
package net.dorlebex.sdk

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import com.cymevia.general.cache.CacheWebViewFactory

/**
 * Empties the page cache when the system runs low on memory.
 */
class DorlebexMemoryManager : ComponentCallbacks2 {

    override fun onTrimMemory(level: Int) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            CacheWebViewFactory.getInstance().clearCache()
        }
    }

    override fun onLowMemory() {
        CacheWebViewFactory.getInstance().clearCache()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {}
}
