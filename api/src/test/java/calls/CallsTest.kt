/*
 * Exercises the API and tunnel plumbing under the screens: accounts and sessions against a running
 * backend, requests sent to a chosen server, the controller's line protocol with no socket
 * attached, crash extraction from the log, and an encode-then-decode round trip of text. await
 * turns each callback API into a result, so every test reads top to bottom. The network tests
 * first call app(), which calls fresh(), starts a connected app and hands that app to the API
 * helpers as their bridge.
 */
package calls

import api.ApiHelper
import api.requests.models.GetInfoRequest
import api.requests.models.Info
import api.requests.models.Session
import config.Config
import io.ktor.util.decodeBase64String
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertSame
import kotlin.test.assertTrue
import org.junit.Test
import org.tornetor.MyApp
import org.tornetor.Obfuscation
import support.TestSupport.fresh
import support.TestSupport
import support.TestSupport.connected
import support.await
import tunnel.TunnelController
import tunnel.TunnelEventListener
import unnamed.UiState

class CallsTest {
    // Started as the app starts it, with the bridge that App hands to the API calls.
    private fun app(): MyApp {
        fresh()
        return connected(TestSupport.startApp()).also { UiState.mmBridge = it }
    }

    /**
     * Each test asks for its own session. getOrThrow makes a refused session fail the test here
     * rather than at a later call.
     */
    private fun newToken(fp: String) = await<Session> { ok, err -> ApiHelper.newSession(fp, "windows", ok, err) }.getOrThrow().token

    @Test
    fun signupMakesAUserThatLoginAcceptsAndRefusesATakenName() {
        app()
        // nanoTime keeps the name unused across runs. That way the first signup cannot hit the
        // taken-name refusal that the last assertion expects.
        val name = "user" + System.nanoTime()
        val session = await<Session> { ok, err -> ApiHelper.signup(name, "pw1", newToken("a"), ok, err) }.getOrThrow()
        assertEquals(name, session.username)
        val login = await<Session> { ok, err -> ApiHelper.signin(name, "pw1", newToken("b"), ok, err) }.getOrThrow()
        assertEquals(session.user_id, login.user_id)
        assertTrue(await<Session> { ok, err -> ApiHelper.signup(name, "pw2", newToken("c"), ok, err) }.isFailure)
    }

    @Test
    fun sendRequestGoesToTheGivenServerAndKeepsTheCachedServerOnFailure() {
        app()
        val token = newToken("d")
        // The list must hold fi-1 and at least one other server, or up[0] or down[0] throws before
        // any request is sent.
        val (up, down) = Config.servers.partition { it.Id != "fi-1" }
        val cached = up[0]
        ApiHelper.fastestServer = cached
        assertTrue(await<Info> { s, e -> ApiHelper.sendRequest(10_000, GetInfoRequest(token), up[0], s, e) }.isSuccess)
        assertTrue(await<Info> { s, e -> ApiHelper.sendRequest(10_000, GetInfoRequest(token), down[0], s, e) }.isFailure)
        assertSame(cached, ApiHelper.fastestServer)
    }

    @Test
    fun controllerWithoutASocketHandsLinesToReadAndRepliesFromWrite() {
        var nativeStarted = false
        val controller = TunnelController()
        controller.start(object : TunnelEventListener {
            override fun statistic(up: Long, down: Long, totalUp: Long, totalDown: Long) {}
            override fun onStartedListener() {}
            override fun ready() {}
            override fun startAndroidNative() { nativeStarted = true }
        }, false)
        assertTrue(nativeStarted)
        val replies = mutableListOf<Pair<Int, String>>()
        // With no socket, the call is queued as a line that read() hands out, in the form
        // call|id|timeout|base64 payload. A write() with the same id routes the reply to this
        // callback.
        controller.call(1000, { c, b -> replies += c to b }, "fingerprint")
        val call = controller.read().split("|")
        assertEquals(listOf("call", "1000", "fingerprint"), listOf(call[0], call[2], call[3].decodeBase64String()))
        controller.write("call|${call[1]}|200|abc")
        controller.request(2000, Config.servers.firstOrNull() ?: config.Server(), "{}") { c, b -> replies += c to b }
        val api = controller.read().split("|")
        // The api line carries the body base64-encoded in its fifth field. The order in replies
        // follows the order of the write() calls, not the order of the requests.
        assertEquals(listOf("api", "2000", "{}"), listOf(api[0], api[2], api[4].decodeBase64String()))
        controller.write("api|${api[1]}|403|no")
        assertEquals(listOf(200 to "abc", 403 to "no"), replies)
    }

    @Test
    fun getCrashesTakes6000BytesBeforeAnd3000AfterEachPanic() {
        TestSupport.resourcesDir(withBinary = false)
        val app = MyApp()
        assertEquals(emptyList(), app.getCrashes())
        // Non-ASCII text before the first entry: the window is counted in bytes.
        val parts = listOf("خطا ".repeat(2000), "panic: one\n" + "x".repeat(10_000), "panic: two\ntail")
        val log = parts.joinToString("").toByteArray()
        File(app.logFile).writeBytes(log)
        val at = listOf(parts[0], parts[0] + parts[1]).map { it.toByteArray().size }
        val expected = at.map { String(log.copyOfRange(maxOf(0, it - 6000), minOf(log.size, it + 6 + 3000))) }
        assertEquals(expected, app.getCrashes())
    }

    @Test
    fun obfuscationRoundTripsAnyText() {
        for (s in listOf("", "a", "سلام دنیا 🌍", "x".repeat(300) + "ی")) {
            assertEquals(s, Obfuscation.deobfuscate(Obfuscation.obfuscate(s)))
        }
    }
}
