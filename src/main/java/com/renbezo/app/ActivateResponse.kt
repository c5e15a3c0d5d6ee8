/*
 * Reply shared by the activate, activate-bind and restore calls, carrying tunnel address, peer
 * key, endpoint and subscription end.
 */
package com.renbezo.app

data class ActivateResponse(
    val vpn_ip: String,
    val server_public_key: String,
    val endpoint: String,
    val dns: String,
    val allowed_ips: String,
    val persistent_keepalive: Int,
    val subscription_until: String
)
