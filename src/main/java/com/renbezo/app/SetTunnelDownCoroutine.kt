/*
 * Asks the WireGuard backend to move the activity's tunnel to DOWN and returns the resulting
 * state.
 */
package com.renbezo.app

import com.wireguard.android.backend.Tunnel

/**
 * Coroutine: переводит туннель в состояние DOWN
 */
class SetTunnelDownCoroutine(private val activity: MainActivity) {
    suspend operator fun invoke(): Tunnel.State {
        return activity.backend.setState(activity.tunnel, Tunnel.State.DOWN, null)
    }
}
