package com.renbezo.app

import androidx.compose.runtime.MutableState

/**
 * Forwards a SavedVpnState callback to the MainActivity helper, passing the captured text and five
 * state holders unchanged.
 */
class MainActivityLambda39(
    val text: String,
    val activity: MainActivity,
    val state2: MutableState<*>,
    val state3: MutableState<*>,
    val state4: MutableState<*>,
    val state5: MutableState<*>,
    val state6: MutableState<*>
) : Function1<SavedVpnState, Any?> {
    override fun invoke(vpnState: SavedVpnState): Any? {
        return MainActivity.onCreateLambda80Lambda79Lambda78Lambda31Lambda30Lambda28(
            text,
            activity,
            state2,
            state3,
            state4,
            state5,
            state6,
            vpnState
        )
    }
}
