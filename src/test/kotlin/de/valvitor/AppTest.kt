package de.valvitor

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import de.valvitor.stubs.FakeAndroidKeyStore
import java.net.InetAddress
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain

/**
 * Starts MainActivity with the app's own Hilt graph and Retrofit; the JVM's proxy setting sends
 * its requests for http://app-server.example:3100/ to a MockWebServer that answers from routes.
 */
abstract class AppTest {
    /** path (without query) -> answer; unknown paths get 404. */
    val routes = mutableMapOf<String, (RecordedRequest) -> MockResponse>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    private val server = MockWebServer()

    private val serverRule = object : ExternalResource() {
        override fun before() {
            FakeAndroidKeyStore.install()
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    requests += request
                    return routes[request.target().path]?.invoke(request) ?: MockResponse().setResponseCode(404)
                }
            }
            server.start(InetAddress.getByName("127.0.0.1"), 0)
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", server.port.toString())
        }

        override fun after() {
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
            server.shutdown()
        }
    }

    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(serverRule).around(compose)

    fun json(body: String, code: Int = 200): (RecordedRequest) -> MockResponse =
        { MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body) }

    fun RecordedRequest.target(): URI = URI(requestLine.split(" ")[1])

    fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun tap(text: String) {
        waitFor(text)
        compose.onAllNodesWithText(text).onFirst().performClick()
        compose.waitForIdle()
    }

    fun requested(path: String) = requests.filter { it.target().path == path }
}
