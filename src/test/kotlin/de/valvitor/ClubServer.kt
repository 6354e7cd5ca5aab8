/*
 * JUnit rule that sends the app's HTTP traffic to a local MockWebServer. before() installs the
 * fake key store, empties FileProvider's static root cache, sets a dispatcher that records each
 * request and answers by path, then starts the server and points the JVM's http proxy at it.
 * after() removes the proxy settings and stops the server. The top-level helpers build route
 * answers, and await drives the main looper for view model tests.
 */
package de.valvitor

import android.os.Looper
import androidx.core.content.FileProvider
import de.valvitor.repositories.AuthRepositoryImpl
import de.valvitor.stubs.FakeAndroidKeyStore
import java.net.InetAddress
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.StateFlow
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.rules.ExternalResource

/**
 * A MockWebServer behind the JVM's proxy setting: the app's requests for
 * http://app-server.example:3100/ are answered from routes (path without query); others get 404.
 */
class ClubServer : ExternalResource() {
    /**
     * Read on every request, so a test can replace an answer mid-test and the next call uses the
     * new one.
     */
    val routes = mutableMapOf<String, (RecordedRequest) -> MockResponse>()
    /**
     * A thread-safe list because the dispatcher appends from server threads while the test thread
     * reads.
     */
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    private val server = MockWebServer()

    /** The app's own ApiService and OkHttp client, as AppModule builds them. */
    val api by lazy { AppModule.apiService(AppModule.okHttpClient(AuthRepositoryImpl(RuntimeEnvironment.getApplication()))) }

    override fun before() {
        FakeAndroidKeyStore.install()
        // Each test gets a new cache folder, but FileProvider keeps its roots in a static cache.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                return routes[request.target().path]?.invoke(request) ?: MockResponse().setResponseCode(404)
            }
        }
        // Port 0 lets the OS choose a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // Only the http properties are set, so only plain-HTTP requests go through this server.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port.toString())
    }

    /**
     * Clearing the proxy keeps later tests from sending requests to a port that is closed.
     */
    override fun after() {
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
        server.shutdown()
    }

    operator fun set(path: String, answer: (RecordedRequest) -> MockResponse) { routes[path] = answer }

    fun requested(path: String) = requests.filter { it.target().path == path }
}

/**
 * The request line reads like GET /path?q=1 HTTP/1.1; parsing its second token as a URI lets path
 * drop the query.
 */
fun RecordedRequest.target(): URI = URI(requestLine.split(" ")[1])

fun json(body: String, code: Int = 200): (RecordedRequest) -> MockResponse =
    { MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body) }

fun text(body: String): (RecordedRequest) -> MockResponse = { MockResponse().setBody(body) }

val status: (Int) -> (RecordedRequest) -> MockResponse = { code -> { MockResponse().setResponseCode(code) } }

/**
 * Closes the socket after reading the request, so the client sees an I/O failure while the request
 * is still recorded.
 */
val disconnect: (RecordedRequest) -> MockResponse = { MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) }

/** Runs the main looper until a view model's state is done. */
fun <T> StateFlow<T>.await(done: (T) -> Boolean): T {
    val end = System.currentTimeMillis() + 20_000
    while (!done(value)) {
        check(System.currentTimeMillis() < end) { "timed out in $value" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return value
}
