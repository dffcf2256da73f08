/*
 * Checks rules below the main screen without composing it. These cover how findBestServer picks
 * and caches a server per tier, how TunnelController dispatches the lines it gets, and how a
 * refused tunnel start ends a connect. They also cover how a decoded Server fills its Tor or WARP
 * settings, and how byte counts, durations and digit groups are written. Tests that need the
 * tunnel start a connected app and set UiState.mmBridge first. The others build TunnelController
 * or MyApp directly and drive them by handing lines to handleMsg or write().
 */
package mainscreen

import androidx.compose.runtime.mutableStateOf
import api.ApiHelper
import api.requests.models.Info
import config.Config
import config.Server
import config.multiSettings
import io.ktor.utils.io.ByteChannel
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.test.assertEquals
import kotlin.test.assertNotSame
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.tornetor.MyApp
import support.TestSupport
import tunnel.TunnelController
import tunnel.TunnelEventListener
import unnamed.ConnectionState
import unnamed.UiState
import utils.BytesHelper
import utils.BytesToString
import utils.SecondsToString
import utils.formatWithSeparator

class MainScreenRulesTest {
    /**
     * Turns the callback into a blocking call. A callback that never comes fails the test with a
     * timeout after 20 seconds.
     */
    private fun best(forceNew: Boolean, tier: Int): Server? {
        val f = CompletableFuture<Server?>()
        ApiHelper.findBestServer(forceNew, tier) { f.complete(it) }
        return f.get(20, TimeUnit.SECONDS)
    }

    @Test
    fun findBestServerKeepsToTheTierSkipsHiddenReusesTheCacheAndReportsAllDown() {
        TestSupport.freshSettings()
        TestSupport.resourcesDir()
        val app = TestSupport.connected(TestSupport.startApp())
        UiState.mmBridge = app
        // up-1 is hidden and answers; nl-1 (tier 1) answers; fi-1 is down in the stand-in's data.
        multiSettings.putString("servers-list", """[{"Id":"up-1","Hidden":true},{"Id":"nl-1","Tier":1},{"Id":"fi-1"}]""")
        try {
            // At tier 0 nothing is left: up-1 is hidden, nl-1 is tier 1 and fi-1 does not answer,
            // so the callback gets null.
            assertNull(best(false, 0))
            val nl = best(false, 1)
            assertEquals("nl-1", nl?.Id)
            assertSame(nl, best(false, 1)) // the cached server, no ping
            assertNull(best(false, 0)) // the cached server is above this tier: pinged again
            // forceNew pings again even when a cached server of the tier exists, so a new instance
            // comes back.
            assertNotSame(nl, best(true, 1))
        } finally {
            // Stopping the controller in finally means a failed assertion does not leave the
            // started tunnel running.
            app.controller.stop()
        }
    }

    @Test
    fun handleMsgDispatchesEachLineAndACallWithoutASocketAnswers500() {
        val got = mutableListOf<String>()
        val c = TunnelController()
        c.eventListener = object : TunnelEventListener {
            override fun statistic(up: Long, down: Long, totalUp: Long, totalDown: Long) { got += "stat $up $down $totalUp $totalDown" }
            override fun onStartedListener() {}
            override fun ready() { got += "ready" }
            override fun startAndroidNative() {}
        }
        // No socket is attached yet, so the call is answered at once with 500 and an empty body.
        c.call(1000, { code, b -> got += "$code $b" }, "ping")
        assertEquals(listOf("500 "), got)
        got.clear()
        val socket = ByteChannel(true)
        // Once a socket is attached, calls and requests are written to it as lines, each with the
        // id that its reply must repeat.
        c.sockets.add(socket)
        c.call(1000, { code, b -> got += "call $code $b" }, "fingerprint")
        val call = runBlocking { socket.readUTF8Line(1000)!! }.split("|")
        c.request(1000, Server(), "{}") { code, b -> got += "api $code $b" }
        val api = runBlocking { socket.readUTF8Line(1000)!! }.split("|")
        assertEquals(listOf("call", "1000", "fingerprint"), listOf(call[0], call[2], String(java.util.Base64.getDecoder().decode(call[3]))))
        c.handleMsg("api|${api[1]}|403|no")
        // The reply's trailing newline is dropped. The second reply to the same id is not
        // delivered, so each callback fires only once.
        c.handleMsg("call|${call[1]}|200|id\n")
        c.handleMsg("call|${call[1]}|200|again")
        c.handleMsg("statistic|1|2|3|4")
        c.handleMsg("ready")
        // A fresh Info makes the Wallet check read only what the info event merges in. The event
        // of an unknown kind after it changes nothing.
        UiState.info = mutableStateOf(Info())
        c.handleMsg("event|info|{\"Wallet\":7}")
        c.handleMsg("event|other|x")
        assertEquals(listOf("api 403 no", "call 200 id", "stat 1 2 3 4", "ready"), got)
        assertEquals(7, UiState.info.value.Wallet)
    }

    @Test
    fun aConnectWhoseTunnelUpIsRefusedEndsDisconnected() {
        val app = MyApp()
        app.controller.eventListener = app
        app.controller.isWindows = false // the replies come through write()
        app.init(UiState)
        app.isAdmin = true // the elevated tunnel already runs
        UiState.connectionState = ConnectionState.Connecting
        app.startVpn(Server(), "token")
        // Each read() returns the next pending call, first loadSetup and then tunnelUp. Field 1 is
        // the id the reply must carry.
        for (reply in listOf("200|ok", "500|no tunnel")) {
            app.controller.write("call|${app.controller.read().split("|")[1]}|$reply") // loadSetup, tunnelUp
        }
        assertEquals(ConnectionState.Disconnected, UiState.connectionState)
    }

    @Test
    fun serverInitFillsTorRelaysOrTheLocalWarpAccount() {
        TestSupport.freshSettings()
        multiSettings.putString("warpAccount", """{"PrivateKey":"local"}""")
        fun server(js: String) = ApiHelper.json.decodeFromString(Server.serializer(), js)
        // With both flags set, the Tor lists are filled from Config and the WARP account stays
        // empty, even though one is stored locally.
        val both = server("""{"UseTor":true,"UseWarp":true}""")
        // This keeps the next equality from passing on lists that are all empty.
        assertTrue(Config.bridges.isNotEmpty())
        assertEquals(listOf(Config.bridges, Config.middles, Config.exits), both.TorServerConfig.let { listOf(it.Bridges, it.Middles, it.Exits) })
        assertEquals("", both.WarpConfig.WarpAccount.PrivateKey)
        assertEquals("local", server("""{"UseWarp":true}""").WarpConfig.WarpAccount.PrivateKey)
        assertEquals("", server("""{"UseWarp":true,"WarpConfig":{"PreferLocalAccount":false}}""").WarpConfig.WarpAccount.PrivateKey)
        assertEquals(listOf<String>(), server("""{"UseWarp":true}""").TorServerConfig.Bridges)
        multiSettings.putString("warpAccount", "{}")
        assertEquals("", server("""{"UseWarp":true}""").WarpConfig.WarpAccount.PrivateKey)
    }

    @Test
    fun bytesAndTimeTextsChangeUnitAtTheirThresholds() {
        val kb = 1024.0
        // Units step up at 1024. 1048575 bytes/s is 1023.999 KB/s and shows as 1023.9, so the last
        // digit is cut rather than rounded.
        assertEquals(
            listOf("1023.0 B/s", "1.0 KB/s", "1023.9 KB/s", "1.0 MB/s", "1.0 GB/s"),
            listOf(1023.0, kb, kb * kb - 1, kb * kb, kb * kb * kb).map { BytesHelper.bytesToSpeed(it) })
        assertEquals(
            listOf("1023.0 B", "1.0 KB", "1.5 MB", "1.0 GB"),
            listOf(1023.0, kb, kb * kb * 1.5, kb * kb * kb).map { BytesHelper.bytesToSize(it) })
        // BytesToString writes kB with two decimals. 1140850688 is 1.0625 times 1073741824, which
        // shows as 1.06 GB.
        assertEquals(
            listOf("1023.0 B", "1.00 kB", "1.00 MB", "1.00 GB", "1.06 GB"),
            listOf(1023L, 1024L, 1048576L, 1073741824L, 1140850688L).map { BytesToString(it) })
        // A unit changes only past its limit. 60 s stays in seconds, 61 s is 1.0 minute, 3600 s is
        // 60.0 minutes, 3601 s moves to hours and 86401 s to days.
        assertEquals(
            listOf("60 ثانیه", "1.0 دقیقه", "60.0 دقیقه", "1.0 ساعت", "24.0 ساعت", "1.0 روز"),
            listOf(60L, 61L, 3600L, 3601L, 86400L, 86401L).map { SecondsToString(it) })
        assertEquals(listOf("123", "1,234", "1,234,567"), listOf("123", "1234", "1234567").map { it.formatWithSeparator(',') })
    }
}
