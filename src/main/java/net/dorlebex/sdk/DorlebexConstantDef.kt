package net.dorlebex.sdk

object DorlebexConstantDef {
    const val SDK_VERSION = "10.1.6"
    const val OM_PARTNER_NAME = "kidoznet"
    /**
     * Both stay "none" until Dorlebex.setExtension assigns them.
     */
    var EXTENSION_VERSION:String = "none"
    var EXTENSION_TYPE:String = "none"
}
