/*
 * Brings the tunnel up once VPN permission is granted. On the IO dispatcher, the activity builds
 * the text config from the saved state. It is parsed into a Config, and the activity's backend
 * sets its tunnel UP with it. Success or any exception is then reported through the callbacks.
 */
package com.renbezo.app

import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun connectVpnAfterPermission(
        activity: MainActivity,
        state: SavedVpnState,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            withContext(
                Dispatchers.IO
            ) {
                val config = activity.buildWireGuardConfig(state)

                // Config.parse reads a stream, so the text is encoded as UTF-8 bytes first, and a
                // config it cannot parse throws here and reaches onError.
                val wireGuardConfig =
                    Config.parse(
                        config.toByteArray(
                            Charsets.UTF_8
                        ).inputStream()
                    )

                activity.backend.setState(
                    activity.tunnel,
                    Tunnel.State.UP,
                    wireGuardConfig
                )
            }

            onSuccess()
        } catch (
            e: Exception
        ) {
            onError(
                "Ошибка подключения: ${
                    e.message ?: "неизвестная ошибка"
                }"
            )
        }
    }

/**
 * MainActivity's own member is also named connectVpnAfterPermission, so it reaches this one under
 * another name.
 */
internal suspend fun runConnectVpn(
    activity: MainActivity,
    state: SavedVpnState,
    onSuccess: () -> Unit,
    onError: (String) -> Unit
) = connectVpnAfterPermission(activity, state, onSuccess, onError)
