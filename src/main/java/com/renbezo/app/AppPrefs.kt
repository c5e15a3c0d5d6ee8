/*
 * Persists SavedVpnState as flat keys in one private SharedPreferences file: load rebuilds it,
 * save writes every field, clear wipes everything.
 */
package com.renbezo.app

import android.content.Context

object AppPrefs {
    private const val PREFS_NAME = "renbezo_state"

    fun load(context: Context): SavedVpnState {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return SavedVpnState(
            activated = prefs.getBoolean("activated", false),
            activationToken = prefs.getString("activationToken", "") ?: "",
            privateKey = prefs.getString("privateKey", "") ?: "",
            publicKey = prefs.getString("publicKey", "") ?: "",
            vpnIp = prefs.getString("vpnIp", "") ?: "",
            serverPublicKey = prefs.getString("serverPublicKey", "") ?: "",
            endpoint = prefs.getString("endpoint", "") ?: "",
            dns = prefs.getString("dns", "1.1.1.1") ?: "1.1.1.1",
            allowedIps = prefs.getString("allowedIps", "0.0.0.0/0") ?: "0.0.0.0/0",
            persistentKeepalive = prefs.getInt("persistentKeepalive", 25),
            subscriptionUntil = prefs.getString("subscriptionUntil", "") ?: ""
        )
    }

    /**
     * Key names here must match those read in load; apply updates the in-memory copy at once and
     * writes to disk in the background.
     */
    fun save(context: Context, state: SavedVpnState) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean("activated", state.activated)
            .putString("activationToken", state.activationToken)
            .putString("privateKey", state.privateKey)
            .putString("publicKey", state.publicKey)
            .putString("vpnIp", state.vpnIp)
            .putString("serverPublicKey", state.serverPublicKey)
            .putString("endpoint", state.endpoint)
            .putString("dns", state.dns)
            .putString("allowedIps", state.allowedIps)
            .putInt("persistentKeepalive", state.persistentKeepalive)
            .putString("subscriptionUntil", state.subscriptionUntil)
            .apply()
    }

    /**
     * After this, load returns the default state with activated false and empty keys.
     */
    fun clear(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
