/*
 * Checks which screen the app opens at launch: with nothing saved it shows login and nothing pops
 * up, while a saved activation and email open the main screen.
 */
package com.renbezo.app

import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class LaunchTest : AppTest() {
    @Test
    fun freshInstallOpensLoginAndTheUpdateCheckStaysSilent() {
        launch()

        ui.onNodeWithText("Войти в аккаунт").assertExists()
        ui.onNodeWithText("Подключить").assertDoesNotExist()
        // Neither a toast nor a dialog may appear on a plain launch.
        assertNull(ShadowToast.getLatestToast())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun savedActivationOpensMain() {
        AppPrefs.save(context, SavedVpnState(activated = true, activationToken = "CODE-1", subscriptionUntil = "2027-03-01"))
        // The padded, mixed-case email must later show trimmed and lowercased on the email screen.
        EmailSessionPrefs.saveEmail(context, " User@Example.com ")

        launch()

        ui.onNodeWithText("Подписка до: 2027-03-01").assertExists()
        tap("Настройки")
        tap("Email аккаунт")
        ui.onNodeWithText("Email: user@example.com").assertExists()
    }
}
