/*
 * Robolectric tests that drive ChallengeActivity and ChallengeViewModel against a local AcsStandIn
 * whose code is 1234. The test class is itself the ChallengeStatusReceiver, so each callback is
 * printed and appended to calls, and the assertions compare that list. waitFor advances the main
 * looper and also sleeps, so background network work can finish and its posted results run.
 * ThreeDSConfig is changed in one test and restored there.
 */
package app.threeds.challenge

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.webkit.WebView
import android.widget.ScrollView

import app.threeds.acs.AcsStandIn

import co.omise.android.threeds.BuildConfig
import co.omise.android.threeds.R
import co.omise.android.threeds.core.ChallengeStatusReceiver
import co.omise.android.threeds.core.ThreeDSConfig
import co.omise.android.threeds.data.models.ChallengeInformation
import co.omise.android.threeds.events.CompletionEvent
import co.omise.android.threeds.events.ProtocolErrorEvent
import co.omise.android.threeds.events.RuntimeErrorEvent

import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChallengeTest : ChallengeStatusReceiver {
    private val acs = AcsStandIn(0, "1234")
    private val calls = mutableListOf<String>()

    private fun record(call: String) = println(call).also { calls += call }

    override fun completed(completionEvent: CompletionEvent) = record("completed ${completionEvent.transactionStatus.value}")

    override fun cancelled() = record("cancelled")

    override fun timedout() = record("timedout")

    override fun protocolError(protocolErrorEvent: ProtocolErrorEvent) = record("protocolError ${protocolErrorEvent.errorMessage.errorCode}")

    override fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent) = record("runtimeError ${runtimeErrorEvent.errorCode}")

    /**
     * Runs up to 500 rounds of 20 ms looper time plus 20 ms of real sleep, about 10 s in all. It
     * never fails by itself, so a condition that never holds shows up as the next assertion
     * failing. Rounds after done() holds do nothing.
     */
    private fun waitFor(done: () -> Boolean) = repeat(500) {
        if (!done()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)).also { Thread.sleep(20) }
    }

    private fun info(acsUrl: String = acs.url) = ChallengeInformation(acsUrl, "sdk-1", "acs-1", "3ds-1", "2.2.0")

    private fun launch() = Robolectric.buildActivity(
        ChallengeActivity::class.java,
        Intent().putExtra(ChallengeActivity.EXTRA_CHALLENGE_INFO, info())
    ).also {
        // This must be set before setup(), because onCreate builds the view model with the
        // companion's receiver.
        ChallengeActivity.statusReceiver = this
        it.setup()
        waitFor { it.get().supportFragmentManager.fragments.isNotEmpty() }
    }

    private val ChallengeActivity.fragment get() = supportFragmentManager.fragments[0] as ChallengeWebFragment

    private val ChallengeActivity.webView get() = fragment.getWebView() as WebView

    /**
     * Builds a view model outside any activity, with its own repository, so a test can choose the
     * URL and shorten the read timeout.
     */
    private fun viewModel(acsUrl: String = acs.url, readTimeoutMillis: Int = 10_000) =
        info(acsUrl).let { ChallengeViewModel(it, this, ChallengeRepository(it, readTimeoutMillis)) }

    @Test
    fun example() {
        val activity = launch().get()
        assertTrue(shadowOf(activity.webView).lastLoadDataWithBaseURL.data.contains("Enter the code"))
        shadowOf(activity.webView).webViewClient.shouldOverrideUrlLoading(activity.webView, "HTTPS://EMV3DS/challenge?otp=1234")
        waitFor { activity.isFinishing }
        assertEquals(listOf("completed Y"), calls)
    }

    @Test
    fun cancelReportsCancelledOnly() {
        val activity = launch().get()
        activity.fragment.clickCancelButton()
        waitFor { activity.isFinishing }
        // The test expects cancelled() alone, with no completed() call.
        assertEquals(listOf("cancelled"), calls)
    }

    @Test
    fun submitWhitelistSendsNoEntryForBlankInputElseOobContinueAndAcsErrorsGoToProtocolErrorOnly() {
        viewModel().submitWhitelist(" ", null)
        waitFor { calls.size == 1 }
        viewModel().submitWhitelist("1234", null)
        waitFor { calls.size == 2 }
        assertEquals(listOf("protocolError 301", "protocolError 301"), calls)
        assertEquals("Y", acs.received[0].getString("challengeNoEntry"))
        // A blank submission carries no oobContinue key, because org.json drops keys put with a
        // null value.
        assertFalse(acs.received[0].has("oobContinue"))
        assertEquals("1234", acs.received[1].getString("oobContinue"))
    }

    @Test
    fun requestErrorsReachTheReceiverAndProtocolErrorsTheAcs() {
        // There are four submissions here and four expected calls. The sorted comparison ignores
        // the order in which they arrive.
        viewModel().submitWhitelist("", null).cancel()
        val silent = ServerSocket(0)
        viewModel("http://127.0.0.1:${silent.localPort}/", 300).submitWhitelist("", null)
        // The silent socket accepts connections but never replies, so the 300 ms read timeout
        // fires. Waiting for two calls before closing the socket keeps this case a timeout instead
        // of a refused connection.
        waitFor { calls.size == 2 }
        silent.close()
        // The closed port now refuses connections, an IOException that the repository wraps in
        // SDKRuntimeException.
        viewModel("http://127.0.0.1:${silent.localPort}/").submitWhitelist("", null)
        // This server answers 200 with no body, so the repository finds no JSON and throws the 101
        // invalid-CRes error.
        val invalid = HttpServer.create(InetSocketAddress(0), 0).apply { createContext("/") { it.sendResponseHeaders(200, -1) } }
        viewModel("http://127.0.0.1:${invalid.apply { start() }.address.port}/").submitWhitelist("", null)
        waitFor { calls.size == 4 }
        assertEquals("[protocolError 101, runtimeError 402, runtimeError null, runtimeError null]", "${calls.sorted()}")
    }

    @Test
    fun sdkMaximumTimeoutReports402AndCloses() {
        // The limit is restored before the assertion, so later tests keep the default even if the
        // assertion fails.
        ThreeDSConfig.sdkMaximumTimeoutMillis = 1000
        val activity = launch().get()
        waitFor { activity.isFinishing }
        ThreeDSConfig.sdkMaximumTimeoutMillis = 300_000L
        // The order matters: timedout() is expected before the 402 protocol error.
        assertEquals(listOf("timedout", "protocolError 402"), calls)
    }

    @Test
    fun webScreenShowsTheRefreshPageInTheForegroundAndServesTheHarness() {
        val controller = launch().pause().stop().restart()
        val activity = controller.get()
        val fragment = activity.fragment
        val webView = activity.webView.apply { id = 7 }
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("Welcome back"))
        // Detaching and attaching rebuilds the fragment's view. The test expects the same WebView
        // back, wrapped in a ScrollView with id webview_container only in the uat build.
        activity.supportFragmentManager.run { beginTransaction().detach(fragment).commitNow(); beginTransaction().attach(fragment).commitNow() }
        val root = fragment.requireView()
        assertSame(webView, if (BuildConfig.BUILD_TYPE == "uat") (root as ScrollView).getChildAt(0) else root)
        assertEquals(BuildConfig.BUILD_TYPE == "uat", root.id == R.id.webview_container)
        assertSame(webView, fragment.findChildView(7))
        webView.id = 8
        // The lookup still answers id 7 after the view's id changes, so the test expects results
        // cached by the requested id until the activity is destroyed.
        assertSame(webView, fragment.findChildView(7))
        fragment.setLandscapeOrientation(true)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        fragment.setWhitelistChecked(true)
        fragment.clickSubmitButton()
        // Two CReqs arrive: one from onCreate and this submit. Restarting did not recreate the
        // activity, so no extra CReq was sent.
        waitFor { acs.received.size == 2 }
        assertEquals("Y", acs.received.last().getString("whitelistingDataEntry"))
        controller.destroy()
        assertNull(fragment.findChildView(7))
    }
}
