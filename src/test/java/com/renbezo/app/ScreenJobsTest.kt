/*
 * Drives the signed-in app through settings: logging out, deleting the access key, opening outside
 * links and moving between screens. Each test starts on the main screen with a saved activation
 * and a saved email.
 */
package com.renbezo.app

import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ScreenJobsTest : AppTest() {
    @Before
    fun signedIn() {
        AppPrefs.save(context, SavedVpnState(activated = true, activationToken = "CODE-1", subscriptionUntil = "2027-03-01"))
        EmailSessionPrefs.saveEmail(context, "user@example.com")
        launch()
    }

    @Test
    fun logoutClearsBothPrefs() {
        tap("Настройки")
        tap("Выйти")

        ui.onNodeWithText("Вы вышли из личного кабинета").assertExists()
        ui.onNodeWithText("Войти в аккаунт").assertExists()
        assertFalse(AppPrefs.load(context).activated)
        assertEquals("", EmailSessionPrefs.loadEmail(context))
    }

    @Test
    fun deletingTheKeyKeepsTheEmailSession() {
        tap("Настройки")
        tap("Удалить ключ доступа")

        ui.onNodeWithText("Ключ доступа удалён").assertExists()
        ui.onNodeWithText("Войти в аккаунт").assertExists()
        // Deleting the key resets AppPrefs to a default SavedVpnState but, unlike logout, keeps
        // the email session.
        assertEquals(SavedVpnState(), AppPrefs.load(context))
        assertEquals("user@example.com", EmailSessionPrefs.loadEmail(context))
    }

    @Test
    fun siteBotAndSupportOpenInAViewer() {
        // Taps a label, then takes the activity's next started intent, which Robolectric removes
        // from its queue, checks that it is a view intent and returns its URI.
        val opened = { text: String ->
            tap(text)
            shadowOf(activity()).nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); it.dataString }
        }

        assertEquals("https://site.example", opened("Сайт"))
        assertEquals("https://t.me/example_bot", opened("Бот"))
        // Support is reached from settings, while the site and the bot are opened from the main
        // screen.
        tap("Настройки")
        assertEquals("https://t.me/example_support", opened("Поддержка"))
    }

    @Test
    fun movesBetweenScreens() {
        tap("Настройки")
        tap("Приложения для VPN")
        ui.onNodeWithText("Рекоменд.").assertExists()
        // Each "Назад" goes up one level, so two in a row from the email screen end on the main
        // screen.
        tap("Назад")
        tap("Email аккаунт")
        ui.onNodeWithText("Привязать email").assertExists()
        tap("Назад")
        tap("Назад")

        ui.onNodeWithText("Подписка до: 2027-03-01").assertExists()
    }
}
