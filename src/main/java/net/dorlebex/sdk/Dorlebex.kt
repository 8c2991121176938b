package net.dorlebex.sdk

import android.content.Context
import com.cymevia.sdk.SDKContext
import com.cymevia.sdk.server.APIManager
import net.dorlebex.server.DorlebexAPIConfiguration

/**
 * The main class for interfacing with the Dorlebex SDK.
 * This class provides methods for initializing the SDK, obtaining the SDK version, and interacting with the SDK's functionalities.
 *
 * Example usage:
 * ```
 * Dorlebex.initialize(context, "publisherId", "token", listener)
 * val sdkVersion = Dorlebex.SDKVersion
 * ```
 *
 * Note: Ensure that the SDK is properly initialized before interacting with any of its functionalities.
 */
class Dorlebex {

    companion object {
        // Private properties
        private val TAG: String = Dorlebex::class.java.simpleName
        /**
         * Built once with the companion object, so repeated initialize calls reuse this same
         * SDKContext.
         */
        private val sdkContext: SDKContext = SDKContext(DorlebexMemoryManager())

        // Public properties
        /**
         * Returns the SDK version as a string.
         */
        @JvmStatic
        val SDKVersion: String
            get() = DorlebexConstantDef.SDK_VERSION

        /**
         * Initializes the Dorlebex SDK with the provided parameters.
         * @param context The Android application context.
         * @param publisherId The publisher ID.
         * @param token The token.
         * @param callback The initialization callback.
         */
        @JvmStatic
        @Synchronized
        fun initialize(
            context: Context,
            publisherId: String,
            token: String,
            callback: DorlebexInitializationListener
        ) {
            // The three lateinit properties are assigned only here; reading any of them before the
            // first initialize throws UninitializedPropertyAccessException.
            Dorlebex.publisherId = publisherId
            Dorlebex.token = token

            val appContext = context.applicationContext
            val kPADAPIConfiguration = DorlebexAPIConfiguration()
            // Each call replaces apiManager with a fresh instance built from the application
            // context, while sdkContext below receives the context as passed.
            apiManager = APIManager(appContext, kPADAPIConfiguration, publisherId,token)
            val dorlebexInitializationCallbackHandler =
                DorlebexInitializationCallback(callback)
            // This runs under the companion's lock, shared with isInitialized, so the two calls
            // never interleave.
            sdkContext.initialize(
                context,
                apiManager,
                dorlebexInitializationCallbackHandler
            )
        }

        /**
         * Checks if the Dorlebex SDK is initialized.
         * @return `true` if the SDK is initialized, `false` otherwise.
         */
        @JvmStatic
        @Synchronized
        fun isInitialized():Boolean {
            return sdkContext.isInitialized()
        }

        /**
         * Sets the extension for the Dorlebex SDK.
         * @param type The type of extension.
         * @param version The version of the extension.
         */
        @JvmStatic
        fun setExtension(type: String, version: String) {
            // "unity" is kept as given; any other type is prefixed, so "flutter" becomes
            // "android_flutter".
            DorlebexConstantDef.EXTENSION_TYPE = when (type) {
                "unity" -> {
                    type
                }

                else -> {
                    "android_$type"
                }
            }

            DorlebexConstantDef.EXTENSION_VERSION = version
        }

        // Set during initialization
        lateinit var apiManager: APIManager
            private set
        lateinit var publisherId: String
            private set

        lateinit var token: String
            private set

    }

}
