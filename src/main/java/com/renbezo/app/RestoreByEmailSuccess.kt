package com.renbezo.app

import androidx.compose.runtime.MutableState

/**
 * Forwards a SavedVpnState callback to the MainActivity helper, passing the captured text and five
 * state holders unchanged.
 */
class RestoreByEmailSuccess(
    val emailText: String,
    val activity: MainActivity,
    val savedState: MutableState<SavedVpnState>,
    val email: MutableState<String>,
    val busy: MutableState<Boolean>,
    val statusMessage: MutableState<String>,
    val screen: MutableState<String>
) : Function1<SavedVpnState, Any?> {
    override fun invoke(vpnState: SavedVpnState): Any? {
        return MainActivity.onRestoreByEmailSuccess(
            emailText,
            activity,
            savedState,
            email,
            busy,
            statusMessage,
            screen,
            vpnState
        )
    }
}
