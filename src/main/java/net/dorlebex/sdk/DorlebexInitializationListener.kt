package net.dorlebex.sdk

/**
 * What an app implements to hear how Dorlebex.initialize ended.
 */
interface DorlebexInitializationListener {
    fun onInitSuccess()
    fun onInitError(error: String)
}
