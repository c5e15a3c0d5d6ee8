package com.renbezo.app

import com.wireguard.android.backend.Tunnel

/**
 * The name is always "RenbeZo", and backend state changes are ignored here.
 */
class RenbeZoTunnel : Tunnel {
    override fun getName(): String = "RenbeZo"

    /**
     * Ignores state changes; nothing here records whether the tunnel is up.
     */
    override fun onStateChange(newState: Tunnel.State) {
    }
}
