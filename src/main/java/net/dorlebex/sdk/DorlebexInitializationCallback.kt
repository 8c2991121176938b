package net.dorlebex.sdk

import com.cymevia.sdk.SDKContext

/**
 * Hands the core's init result on to the app's listener.
 */
class DorlebexInitializationCallback(private val listener: DorlebexInitializationListener) :
    SDKContext.IOnInitListener {

    override fun onInitSuccess() {
        listener.onInitSuccess()
    }

    override fun onInitError(error: String) {
        listener.onInitError(error)
    }
}
