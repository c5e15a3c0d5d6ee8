/*
 * Tests connecting and disconnecting the VPN through ShadowGoBackend. Each test starts with a code
 * paid in ApiStub and its activation saved, then checks the Config handed to the backend, the
 * tunnel state the backend reports and the messages shown. Consent is simulated through
 * ShadowVpnService's prepare result and answered with answerConsent.
 */
package com.renbezo.app

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import com.renbezo.stubs.ApiStub
import com.renbezo.stubs.ShadowGoBackend
import com.wireguard.android.backend.Tunnel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

class VpnJobsTest : AppTest() {
    @Before
    fun activated() {
        // A null prepare result means no consent screen is needed; tests that want one set an
        // intent instead.
        ShadowVpnService.setPrepareResult(null)
        ApiStub.registerPaidCode("PAID-1", 30)
        // Saves what activating the paid code against ApiStub returns, so later checks compare the
        // Config with that state.
        AppPrefs.save(context, runBlocking { activateVpnResult("PAID-1") })
    }

    /**
     * Reads through the activity's own backend and tunnel; the shadow answers DOWN for a pair it
     * never set.
     */
    private fun tunnelState() = activity().run { backend.getState(tunnel) }

    /**
     * Delivers the given result for the consent intent that the activity started for result.
     */
    private fun answerConsent(resultCode: Int) {
        val shadow = shadowOf(activity())
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, resultCode, null)
    }

    /**
     * Turns on the only toggleable node in settings, picks the given entries in the app list, then
     * goes back twice to the main screen.
     */
    private fun chooseApps(vararg texts: String) {
        tap("Настройки")
        ui.onNode(isToggleable()).performClick()
        tap("Приложения для VPN")
        texts.forEach { tap(it) }
        tap("Назад")
        tap("Назад")
    }

    @Test
    fun connectsWithConsentAndTheSavedState() {
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.CONSENT"))
        launch()
        tap("Подключить")
        answerConsent(Activity.RESULT_OK)

        await("VPN подключён")
        assertEquals(Tunnel.State.UP, tunnelState())
        val saved = AppPrefs.load(context)
        val config = ShadowGoBackend.lastConfig!!
        // The Config must carry the saved private key, a single /32 address, no app filter and one
        // peer matching the saved server key and endpoint.
        assertEquals(saved.privateKey, config.`interface`.keyPair.privateKey.toBase64())
        assertEquals("${saved.vpnIp}/32", config.`interface`.addresses.single().toString())
        assertTrue(config.`interface`.includedApplications.isEmpty())
        assertEquals(saved.serverPublicKey, config.peers.single().publicKey.toBase64())
        assertEquals(saved.endpoint, config.peers.single().endpoint.get().toString())
    }

    @Test
    fun disconnectsAfterTheActivityIsRecreated() {
        launch()
        tap("Подключить")
        await("VPN подключён")
        // The recreated activity must still act on the tunnel raised before recreation for the
        // disconnect to bring it down.
        scenario.recreate()
        settle()
        tap("Отключить")

        await("VPN отключён")
        assertEquals(Tunnel.State.DOWN, tunnelState())
    }

    @Test
    fun smartModeSendsOnlyTheChosenInstalledApps() {
        listOf("com.google.android.youtube", "org.telegram.messenger", "com.spotify.music").forEach {
            shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = it })
        }
        launch()
        // Spotify is installed too but must stay out of the set sent to the backend.
        chooseApps("Рекоменд.", "Telegram")
        tap("Подключить")

        await("VPN подключён")
        assertEquals(
            setOf("com.google.android.youtube", "org.telegram.messenger"),
            ShadowGoBackend.lastConfig!!.`interface`.includedApplications
        )
    }

    @Test
    fun refusedConsentOrNoChosenAppInstalledLeavesTheTunnelDown() {
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.CONSENT"))
        launch()
        tap("Подключить")
        answerConsent(Activity.RESULT_CANCELED)
        await("Разрешение VPN не выдано")

        ShadowVpnService.setPrepareResult(null)
        // No package is installed in this test, so the chosen apps match nothing installed and the
        // connect must fail.
        chooseApps("Все")
        tap("Подключить")
        await("Ошибка подключения: Умный режим не нашёл выбранные приложения")
        // The map is empty only if setState never reached the shadow since its reset, so neither
        // attempt raised the tunnel.
        assertTrue(ShadowGoBackend.states.isEmpty())
    }
}
