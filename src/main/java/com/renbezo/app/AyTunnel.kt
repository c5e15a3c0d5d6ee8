package com.renbezo.app

import com.wireguard.android.backend.Tunnel

class AyTunnel : Tunnel {
    override fun getName(): String = "RenbeZo"

    /**
     * Ignores state changes; nothing here records whether the tunnel is up.
     */
    override fun onStateChange(newState: Tunnel.State) {
    }
}
