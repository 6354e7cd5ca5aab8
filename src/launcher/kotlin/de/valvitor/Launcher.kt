package de.valvitor

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.valvitor.stubs.FakeAndroidKeyStore
import java.io.File
import java.net.Socket
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start on this machine: Robolectric is the host. Starts the club server's stand-in
 * (stubs/server) if it isn't running, points the JVM's proxy setting at it, opens MainActivity at
 * phone width (or 800dp with -Dwide=true) and performs the steps of -Dsteps, separated by ';':
 * `tap:Text` (the first clickable node with that text), `type:Label=Text`, `back`, `wait:Text`, `idle`. After each step it prints the text
 * on screen and the intents the app started, and writes target/launcher/step-N.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val port = 3100
        val stub = if (answers(port)) null else ProcessBuilder("python3", "stubs/server/club_server.py", "$port").inheritIO().start()
        try {
            repeat(50) { if (!answers(port)) Thread.sleep(100) }
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", "$port")
            FakeAndroidKeyStore.install()
            RuntimeEnvironment.setQualifiers(if (System.getProperty("wide") == "true") "w800dp-h1280dp" else "w400dp-h1280dp")
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                val steps = listOf("idle") + System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
                steps.forEachIndexed { index, step ->
                    perform(step, scenario)
                    report(index, step, scenario)
                }
            }
        } finally {
            stub?.destroy()
        }
    }

    private fun perform(step: String, scenario: ActivityScenario<MainActivity>) {
        val arg = step.substringAfter(':')
        when (step.substringBefore(':')) {
            "tap" -> {
                waitFor(arg)
                // The first clickable node with the text (a button rather than a title), else any.
                val clickable = compose.onAllNodes(hasText(arg) and hasClickAction())
                (if (clickable.fetchSemanticsNodes().isEmpty()) compose.onAllNodesWithText(arg) else clickable).onFirst().scrolledTo().performClick()
            }
            "type" -> compose.onAllNodes(hasSetTextAction() and hasText(arg.substringBefore('='))).onFirst().scrolledTo()
                .performTextInput(arg.substringAfter('='))
            "back" -> scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            "wait" -> waitFor(arg)
        }
        // Lets requests to the stand-in finish before the screen is read.
        Thread.sleep(300)
        compose.waitForIdle()
    }

    /** Scrolls the node into view where it sits in a scrolling list, as a user would. */
    private fun SemanticsNodeInteraction.scrolledTo() = apply { runCatching { performScrollTo() } }

    private fun waitFor(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun report(index: Int, step: String, scenario: ActivityScenario<MainActivity>) {
        println("== step $index: $step")
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { root ->
            texts(root).filter { it.isNotBlank() }.forEach { println("   $it") }
        }
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        generateSequence { app.nextStartedActivity }.forEach { println("   intent: ${it.action} ${it.data} ${it.type ?: ""} flags=${it.flags}") }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/launcher/step-$index.png").apply { parentFile.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   screenshot: $file")
        }
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf("[${it.text}]") }.orEmpty() +
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }

    private fun answers(port: Int) = runCatching { Socket("127.0.0.1", port).close() }.isSuccess
}
