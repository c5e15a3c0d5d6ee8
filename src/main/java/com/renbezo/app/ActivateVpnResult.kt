/*
 * Activates the device with an activation code alone. A new WireGuard key pair is made, and its
 * public key and a device name go to the activate call. The reply and both keys become an
 * activated SavedVpnState. Unlike the email path, the raw code itself is kept as the saved
 * activation token.
 */
package com.renbezo.app

import android.os.Build
import com.wireguard.crypto.KeyPair

internal suspend fun activateVpnResult(code: String): SavedVpnState {
        val keyPair = KeyPair()
        val privateKey = keyPair.privateKey.toBase64()
        val publicKey = keyPair.publicKey.toBase64()
        val deviceName = "Android ${Build.MANUFACTURER ?: ""} ${Build.MODEL ?: ""}"
            .trim()
            .ifBlank {
                "Android Device"
            }
        val response =
            ApiClient.service.activate(
                ActivateRequest(
                    activation_token = code,
                    device_name = deviceName,
                    public_key = publicKey
                )
            )
        return SavedVpnState(
            activated = true,
            activationToken = code,
            privateKey = privateKey,
            publicKey = publicKey,
            vpnIp = response.vpn_ip,
            serverPublicKey =
                response.server_public_key,
            endpoint = response.endpoint,
            dns =
                response.dns.ifBlank {
                    "1.1.1.1"
                },
            allowedIps =
                response.allowed_ips.ifBlank {
                    "0.0.0.0/0"
                },
            persistentKeepalive =
                if (
                    response.persistent_keepalive > 0
                ) {
                    response.persistent_keepalive
                } else {
                    // A keepalive of zero or below, such as 0 from the server, becomes 25, while a
                    // positive value such as 15 is kept.
                    25
                },
            subscriptionUntil =
                response.subscription_until
        )
    }
