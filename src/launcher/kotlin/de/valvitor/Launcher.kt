package de.valvitor

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.Gravity
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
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
 * `tap:Text`, `type:Label=Text`, `back`, `wait:Text`, `restart`, `idle`. `tap:` and `wait:` match a
 * node's text or content description and scroll the screen's lists until it is drawn; `tap:` taps
 * the first clickable match, else the control in the label's row (a checkbox or radio button before
 * it, an icon button after it). `restart` closes MainActivity and starts it again, the app's stored
 * data kept. After each step it prints the text on screen and the intents the app started, and
 * writes target/launcher/step-N.png with any open dialog.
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
            var scenario = ActivityScenario.launch(MainActivity::class.java)
            try {
                val steps = listOf("idle") + System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
                steps.forEachIndexed { index, step ->
                    if (step == "restart") {
                        scenario.close()
                        scenario = ActivityScenario.launch(MainActivity::class.java)
                    }
                    perform(step, scenario)
                    report(index, step, scenario)
                }
            } finally {
                scenario.close()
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
                // The first clickable node with the text (a button rather than a title), else the
                // control beside the first label that has one, else the first match.
                val clickable = compose.onAllNodes(matches(arg) and hasClickAction())
                val labels = compose.onAllNodes(matches(arg))
                val target = if (clickable.fetchSemanticsNodes().isNotEmpty()) clickable.onFirst() else
                    labels.fetchSemanticsNodes().indices.firstNotNullOfOrNull { i -> rowControl(labels[i].scrolledTo().fetchSemanticsNode()) }
                        ?.let { id -> compose.onNode(SemanticsMatcher("node $id") { it.id == id }) } ?: labels.onFirst()
                target.scrolledTo().performClick()
            }
            "type" -> {
                waitFor(arg.substringBefore('='))
                compose.onAllNodes(hasSetTextAction() and hasText(arg.substringBefore('='))).onFirst().scrolledTo()
                    .performTextInput(arg.substringAfter('='))
            }
            "back" -> scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            "wait" -> waitFor(arg)
        }
        // Lets requests to the stand-in finish before the screen is read.
        Thread.sleep(300)
        compose.waitForIdle()
    }

    /** Scrolls the node into view where it sits in a scrolling list, as a user would. */
    private fun SemanticsNodeInteraction.scrolledTo() = apply { runCatching { performScrollTo() } }

    private fun matches(text: String, substring: Boolean = false) = hasText(text, substring) or hasContentDescription(text, substring)

    /** Waits until a node with the text is drawn, scrolling the screen's lists to it. */
    private fun waitFor(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(matches(text, substring = true)).fetchSemanticsNodes().isNotEmpty() ||
            compose.onAllNodes(hasScrollToNodeAction()).let { lists ->
                lists.fetchSemanticsNodes().indices.any { runCatching { lists[it].performScrollToNode(matches(text, substring = true)) }.isSuccess }
            }
    }

    /** The id of the clickable node in the label's row, beside it rather than around it, nearest first. */
    private fun rowControl(label: SemanticsNode): Int? {
        val box = label.boundsInRoot
        var root = label
        while (root.parent != null) root = root.parent!!
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        return all(root).filter { SemanticsActions.OnClick in it.config }.map { it.id to it.boundsInRoot }
            .filter { (_, b) -> b.top < box.bottom && b.bottom > box.top && !b.overlaps(box) }
            .minByOrNull { (_, b) -> maxOf(b.left - box.right, box.left - b.right) }?.first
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
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            // Dialogs are windows of their own: drawn over the activity, placed by their window's gravity.
            val windows = WindowManagerGlobal.getInstance()
            windows.viewRootNames.map { windows.getRootView(it) }.filter { it !== view }.forEach { dialog ->
                val params = dialog.layoutParams as? WindowManager.LayoutParams
                if (params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                    canvas.drawARGB((params.dimAmount * 255).toInt(), 0, 0, 0)
                }
                val at = Rect().also { Gravity.apply(params?.gravity ?: Gravity.CENTER, dialog.width, dialog.height, Rect(0, 0, view.width, view.height), it) }
                canvas.save()
                canvas.translate(at.left.toFloat(), at.top.toFloat())
                dialog.draw(canvas)
                canvas.restore()
            }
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
