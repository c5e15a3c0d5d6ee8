/*
 * Takes the VPN tunnel down on the IO dispatcher, then reports success or an error message through
 * the callbacks instead of throwing.
 */
package com.renbezo.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine: отключает VPN туннель
 */
class DisconnectVpnCoroutine(
    private val activity: MainActivity,
    private val onSuccess: () -> Unit,
    private val onError: (String) -> Unit
) {
    suspend operator fun invoke() {
        try {
            withContext(Dispatchers.IO) {
                SetTunnelDownCoroutine(activity).invoke()
            }
            // Runs on the caller's context after the IO block, so it fires only once setState has
            // returned.
            onSuccess()
        } catch (e: Exception) {
            onError("Ошибка отключения: ${e.message ?: "неизвестная ошибка"}")
        }
    }
}

internal suspend fun runDisconnectVpn(
    activity: MainActivity,
    onSuccess: () -> Unit,
    onError: (String) -> Unit
) = DisconnectVpnCoroutine(activity, onSuccess, onError)()
