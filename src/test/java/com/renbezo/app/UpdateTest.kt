/*
 * Tests the update check against ApiStub's release routes. A newer release found by a manual check
 * is offered in a dialog and, once accepted, its APK goes to the installer through a FileProvider
 * URI. A failed check or a release that is not newer gives only a toast, and only when asked.
 */
package com.renbezo.app

import android.content.DialogInterface
import android.content.Intent
import com.renbezo.stubs.ApiStub
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class UpdateTest : AppTest() {
    @Before
    fun activated() {
        AppPrefs.save(context, SavedVpnState(activated = true, activationToken = "CODE-1"))
    }

    /**
     * Yields the latest toast text only when it matches exactly, and null otherwise.
     */
    private fun toast(text: String) = waitFor { ShadowToast.getTextOfLatestToast().takeIf { it == text } }

    @Test
    fun manualCheckHandsANewerReleaseToTheInstaller() {
        // Launching before publishRelease keeps version 2 out of reach of anything run at startup,
        // so only the manual check can find it.
        launch()
        val apk = "release 2".toByteArray()
        ApiStub.publishRelease(2, "1.1", "Быстрее подключение", apk)
        tap("Настройки")
        tap("Проверить обновления")

        val dialog = waitFor { ShadowAlertDialog.getLatestAlertDialog() }
        assertEquals("Доступна версия 1.1", shadowOf(dialog).title)
        assertEquals("Быстрее подключение", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val intent = waitFor { shadowOf(activity()).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content://com.renbezo.app.fileprovider/updates/update.apk", intent.dataString)
        // Without the read grant the installer could not open the content URI.
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The bytes read back through the provider must equal the published ones, so the download
        // is stored unchanged.
        assertArrayEquals(apk, context.contentResolver.openInputStream(intent.data!!)!!.readBytes())
    }

    @Test
    fun aFailedCheckOrTheSameVersionIsShownOnlyWhenAsked() {
        // With the server stopped every request fails; the finally block restarts it on the same
        // port so the rest of this test reaches it again.
        ApiStub.stop()
        try {
            launch()
            assertNull(ShadowToast.getLatestToast())
            tap("Настройки")
            tap("Проверить обновления")
            toast("Не удалось проверить обновления")
        } finally {
            ApiStub.start()
        }

        // A release with versionCode 1 must count as no update: a toast, but no dialog.
        ApiStub.publishRelease(1, "1.0", "", ByteArray(0))
        tap("Проверить обновления")
        toast("Обновлений нет")
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
