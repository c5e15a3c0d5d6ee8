/*
 * Stand-in for the VPN device: a Robolectric shadow of the tunnel library's GoBackend, whose
 * constructor loads the wg-go native library and which drives a VPN device, neither of which this
 * machine has. Like the library, each backend knows only the tunnels that it brought up itself; it
 * keeps their states and the last Config it was handed, and answers getState.
 * Registered in src/test/resources/robolectric.properties.
 */
package com.renbezo.stubs

import android.content.Context
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(GoBackend::class)
class ShadowGoBackend {
    @RealObject
    private lateinit var backend: GoBackend

    @Implementation
    protected fun __constructor__(context: Context) {
    }

    @Implementation
    protected fun setState(tunnel: Tunnel, state: Tunnel.State, config: Config?): Tunnel.State {
        val newState = if (state == Tunnel.State.TOGGLE) {
            if (getState(tunnel) == Tunnel.State.UP) Tunnel.State.DOWN else Tunnel.State.UP
        } else {
            state
        }
        if (config != null) lastConfig = config
        states[backend to tunnel] = newState
        tunnel.onStateChange(newState)
        return newState
    }

    @Implementation
    protected fun getState(tunnel: Tunnel): Tunnel.State = states[backend to tunnel] ?: Tunnel.State.DOWN

    companion object {
        val states = mutableMapOf<Pair<GoBackend, Tunnel>, Tunnel.State>()
        var lastConfig: Config? = null

        /** Called before each test; the app's one backend lives on between tests. */
        fun reset() {
            states.clear()
            lastConfig = null
        }
    }
}
