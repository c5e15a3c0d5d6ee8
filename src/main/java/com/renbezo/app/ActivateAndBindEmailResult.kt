/*
 * Creates a new WireGuard key pair and sends its public half to the activate-and-bind call, along
 * with the email, both codes and a device name. The reply then becomes an activated SavedVpnState.
 * The private key is kept only in the returned state and is not part of the request. Blank DNS or
 * allowed-IP fields and a non-positive keepalive are replaced with defaults.
 */
package com.renbezo.app

import android.os.Build
import com.wireguard.crypto.KeyPair

internal suspend fun activateAndBindEmailResult(
        cleanEmail: String,
        cleanCode: String,
        cleanActivationCode: String
    ): SavedVpnState {
        val keyPair = KeyPair()
        val privateKey =
            keyPair.privateKey.toBase64()
        val publicKey =
            keyPair.publicKey.toBase64()
        // For example, manufacturer Google and model Pixel 7 give Android Google Pixel 7, and trim
        // drops the trailing space when the model is empty.
        val deviceName = "Android ${Build.MANUFACTURER ?: ""} ${Build.MODEL ?: ""}"
            .trim()
            .ifBlank {
                "Android Device"
            }
        val response =
            ApiClient.service.activateBindEmail(
                EmailActivateBindRequest(
                    email = cleanEmail,
                    code = cleanCode,
                    activation_token = cleanActivationCode,
                    device_name = deviceName,
                    public_key = publicKey
                )
            )
        // Saves a label built from the email, not the activation code, as the token.
        return SavedVpnState(
            activated = true,
            activationToken = "Email: $cleanEmail",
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
                    25
                },
            subscriptionUntil =
                response.subscription_until
        )
    }
