package com.renbezo.app

import androidx.compose.ui.test.onNodeWithText
import com.renbezo.stubs.ApiStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountJobsTest : AppTest() {
    private val email = "user@example.com"

    /** An account that was created earlier, on another device, through the app's own calls. */
    private fun existingAccount(accessCode: String) = runBlocking {
        ApiStub.registerPaidCode(accessCode, 30)
        ApiClient.service.requestEmailCode(EmailRequestCodeRequest(email))
        activateAndBindEmailResult(email, ApiStub.lastCodeFor(email), accessCode)
    }

    private fun enterEmailAndItsCode() {
        type("Email", email)
        tap("Получить код")
        await("Код отправлен")
        type("Код из письма", ApiStub.lastCodeFor(email))
    }

    @Test
    fun requestsAnEmailCode() {
        launch()
        type("Email", " User@Example.com ")
        tap("Получить код")

        await("Код отправлен на email")
        assertEquals(email, ApiStub.outbox.single().first)
    }

    @Test
    fun createsAnAccountThatSurvivesARestart() {
        ApiStub.registerPaidCode("PAID-1", 30)
        launch()
        tap("Создать аккаунт")
        enterEmailAndItsCode()
        type("Код доступа", "PAID-1")
        tap("Создать и активировать")

        await("Аккаунт создан, подписка активирована")
        val saved = AppPrefs.load(context)
        assertTrue(saved.activated)
        assertEquals("Email: $email", saved.activationToken)
        scenario.close()
        launch()
        ui.onNodeWithText("Подписка до: ${saved.subscriptionUntil}").assertExists()
        assertEquals(email, EmailSessionPrefs.loadEmail(context))
    }

    @Test
    fun signsInByEmailOnAFreshInstall() {
        val earlier = existingAccount("PAID-2")
        launch()
        enterEmailAndItsCode()
        tap("Войти")

        await("Подписка восстановлена")
        ui.onNodeWithText("Подписка до: ${earlier.subscriptionUntil}").assertExists()
        val saved = AppPrefs.load(context)
        assertTrue(saved.activated)
        assertEquals(earlier.serverPublicKey, saved.serverPublicKey)
    }

    @Test
    fun activatesByAccessCode() {
        AppPrefs.save(context, existingAccount("PAID-3"))
        ApiStub.registerPaidCode("PAID-4", 90)
        launch()
        tap("Настройки")
        type("Код доступа", "PAID-4")
        tap("Активировать")

        await("VPN активирован")
        assertEquals("PAID-4", AppPrefs.load(context).activationToken)
    }

    @Test
    fun bindsAnEmailToACodeActivation() {
        ApiStub.registerPaidCode("PAID-5", 30)
        AppPrefs.save(context, runBlocking { activateVpnResult("PAID-5") })
        launch()
        tap("Настройки")
        tap("Email аккаунт")
        enterEmailAndItsCode()
        tap("Привязать email")

        await("Email привязан к подписке")
        ui.onNodeWithText("Email: $email").assertExists()
        assertEquals(email, EmailSessionPrefs.loadEmail(context))
    }

    @Test
    fun emptyFieldsAreRefusedBeforeAnyCall() {
        launch()
        tap("Получить код")
        ui.onNodeWithText("Введите email").assertExists()
        type("Email", email)
        tap("Войти")
        ui.onNodeWithText("Введите код из письма").assertExists()
        tap("Создать аккаунт")
        type("Код из письма", "123456")
        tap("Создать и активировать")
        ui.onNodeWithText("Введите код доступа").assertExists()
        assertTrue(ApiStub.outbox.isEmpty())
    }

    @Test
    fun refusalsLeaveTheSavedStateUnchanged() {
        val byEmail = existingAccount("PAID-6")
        AppPrefs.save(context, byEmail)
        launch()
        tap("Настройки")
        tap("Активировать")
        ui.onNodeWithText("Введите код активации").assertExists()
        type("Код доступа", "UNPAID")
        tap("Активировать")
        await("Ошибка активации: HTTP 402")
        tap("Email аккаунт")
        type("Email", email)
        type("Код из письма", "000000")
        tap("Привязать email")
        ui.onNodeWithText("Сначала активируйте VPN по коду доступа").assertExists()
        assertEquals(byEmail, AppPrefs.load(context))

        AppPrefs.clear(context)
        scenario.close()
        launch()
        type("Email", email)
        type("Код из письма", "000000")
        tap("Войти")
        await("Ошибка восстановления: HTTP 400")
        assertEquals(SavedVpnState(), AppPrefs.load(context))
    }
}
