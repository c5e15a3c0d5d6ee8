package com.renbezo.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.renbezo.app.MainActivity
import com.renbezo.stubs.ApiStub
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start: Robolectric is the app's host here. This starts the API stand-in on loopback, points
 * the app's API setting at it, launches the real MainActivity, lets the launch finish, and prints
 * the texts on the screen; where the machine can draw, it also writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RenbeZoStart {
    @get:Rule
    val ui = createEmptyComposeRule()

    @Test
    fun start() {
        println("API stand-in: ${ApiStub.start()}")
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        repeat(10) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        ui.waitForIdle()

        println("The screen shows:")
        ui.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }
            .forEach { println("  ${it.text}") }

        scenario.onActivity { activity ->
            try {
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Wrote target/screen.png")
            } catch (e: Throwable) {
                println("This machine can't draw the screen: $e")
            }
        }
    }
}
