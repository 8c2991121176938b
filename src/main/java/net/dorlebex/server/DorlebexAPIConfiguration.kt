/*
 * Returns DorlebexConstantDef's SDK version, extension type and extension version through the
 * APIConfiguration getters. Each getter reads the value anew, so values changed afterwards are
 * returned too.
 */
package net.dorlebex.server

import com.cymevia.sdk.server.APIConfiguration
import net.dorlebex.sdk.DorlebexConstantDef

/**
 * The brand's values, read from DorlebexConstantDef when asked.
 */
class DorlebexAPIConfiguration : APIConfiguration {

    override fun getSdkVersion(): String = DorlebexConstantDef.SDK_VERSION

    override fun getExtensionType(): String = DorlebexConstantDef.EXTENSION_TYPE

    override fun getExtensionVersion(): String = DorlebexConstantDef.EXTENSION_VERSION
}
