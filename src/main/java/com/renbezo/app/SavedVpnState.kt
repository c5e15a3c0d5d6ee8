package com.renbezo.app

/**
 * The activation and tunnel settings that AppPrefs keeps; each default is AppPrefs' own.
 */
data class SavedVpnState(
    val activated: Boolean = false,
    val activationToken: String = "",
    val privateKey: String = "",
    val publicKey: String = "",
    val vpnIp: String = "",
    val serverPublicKey: String = "",
    val endpoint: String = "",
    val dns: String = "1.1.1.1",
    val allowedIps: String = "0.0.0.0/0",
    val persistentKeepalive: Int = 25,
    val subscriptionUntil: String = ""
)
