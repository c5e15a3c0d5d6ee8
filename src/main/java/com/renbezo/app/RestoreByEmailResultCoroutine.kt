/*
 * Makes a fresh WireGuard key pair, sends the public half with the email and code to the restore
 * endpoint, and combines the reply with local defaults into a SavedVpnState marked activated.
 */
package com.renbezo.app

import android.os.Build
import com.wireguard.crypto.KeyPair

/**
 * Coroutine: выполняет процесс восстановления по email
 * 1. Генерирует новую пару ключей
 * 2. Вызывает API для восстановления конфигурации
 */
class RestoreByEmailResultCoroutine(
    private val cleanEmail: String,
    private val cleanCode: String
) {
    suspend operator fun invoke(): SavedVpnState {
        // Only the Base64 public key goes into the request; the private key ends up only in the
        // returned state.
        val keyPair = KeyPair()
        val privateKey = keyPair.privateKey.toBase64()
        val publicKey = keyPair.publicKey.toBase64()

        val deviceName = "Android ${Build.MANUFACTURER ?: ""} ${Build.MODEL ?: ""}".trim()

        val response = ApiClient.service.restoreEmail(
            EmailRestoreRequest(
                email = cleanEmail,
                code = cleanCode,
                device_name = deviceName.ifBlank { "Android Device" },
                public_key = publicKey
            )
        )

        return SavedVpnState(
            activated = true,
            activationToken = "Email: $cleanEmail",
            privateKey = privateKey,
            publicKey = publicKey,
            vpnIp = response.vpn_ip,
            serverPublicKey = response.server_public_key,
            endpoint = response.endpoint,
            dns = response.dns.ifBlank { "1.1.1.1" },
            allowedIps = response.allowed_ips.ifBlank { "0.0.0.0/0" },
            persistentKeepalive = response.persistent_keepalive.takeIf { it > 0 } ?: 25,
            subscriptionUntil = response.subscription_until
        )
    }
}

internal suspend fun restoreByEmailResult(cleanEmail: String, cleanCode: String): SavedVpnState =
    RestoreByEmailResultCoroutine(cleanEmail, cleanCode)()
