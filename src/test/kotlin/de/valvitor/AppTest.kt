package de.valvitor

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.rules.RuleChain
import org.robolectric.Shadows.shadowOf

/**
 * Starts MainActivity with the app's own Hilt graph and Retrofit against the ClubServer. Routes
 * set in a subclass's init block answer the requests of the start.
 */
abstract class AppTest {
    val server = ClubServer()
    val routes get() = server.routes
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Taps the index-th node with exactly this text; a negative index counts from the end. */
    fun tap(text: String, index: Int = 0) {
        waitFor(text)
        val nodes = compose.onAllNodesWithText(text)
        nodes[if (index < 0) nodes.fetchSemanticsNodes().size + index else index].performClick()
        compose.waitForIdle()
    }

    fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    fun shows(text: String, substring: Boolean = true) = compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    /** Text of the classic views (the CMS HTML is shown in a TextView). */
    fun viewTexts(): String {
        val out = StringBuilder()
        fun walk(view: View) {
            if (view is TextView) out.append(view.text).append('\n')
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        compose.runOnUiThread { walk(compose.activity.window.decorView) }
        return out.toString()
    }

    fun top(text: String) = compose.onAllNodesWithText(text)[0].fetchSemanticsNode().boundsInRoot.top

    /** Buttons with an icon and no text, in screen order. */
    fun iconButtons() = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and hasText("", substring = true).not())

    fun startedIntent(): Intent? = shadowOf(compose.activity).nextStartedActivity
}
