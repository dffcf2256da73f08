/*
 * Drives the composed main screen against the local backend and tunnel binary through
 * MainScreenHost. It covers sessions and retry, the info cards, connecting and disconnecting,
 * server selection and the WARP account. start() builds a host over the directory fresh() returns
 * and keeps it, so that stop() can tear down every app the host started after each test, whether
 * it passed or not. Backend data is changed through host.state, and restart() builds a new app
 * over the same directory. That is how the tests show what is stored and reloaded between runs.
 */
package mainscreen

import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import api.ApiHelper
import config.Config
import config.WarpAccount
import config.multiSettings
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertSame
import kotlin.test.assertTrue
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Rule
import org.junit.Test
import support.MainScreenHost
import support.SlowBridge
import support.TestSupport
import support.startOnMain
import support.turnTheme
import support.waitFor
import support.waitText
import unnamed.ConnectionState
import unnamed.UiState

class MainScreenTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * Set by start(). A test that starts the screen another way leaves it unset, which stop()
     * checks before tearing down.
     */
    private lateinit var host: MainScreenHost

    private fun start(withBinary: Boolean = true) = MainScreenHost(rule, TestSupport.fresh(withBinary)).also { host = it }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    // The one account on the stand-in, as a server's admin would set it.
    private fun setOnAccount(key: String, value: JsonElement) = host.state.edit("accounts", "1", key, value = value)

    @After
    fun stop() {
        if (::host.isInitialized) host.stopAll()
    }

    @Test
    fun sessionIsMadeOnRetryOnceTheTunnelIsThereAndReusedOnTheNextStart() {
        // Without the binary, the first start cannot reach the server and offers a retry. Linking
        // the binary in and reporting the tunnel as started is what lets the retry succeed.
        val h = start(withBinary = false)
        rule.waitText("تلاش مجدد")
        rule.waitText("خطا در اتصال به سرور")
        Files.createSymbolicLink(File(h.dir, TestSupport.standIn.name).toPath(), TestSupport.standIn.toPath())
        h.app.onStartedListener()
        TestSupport.connected(h.app)
        click("تلاش مجدد")
        rule.waitText("کاربر 1")
        assertEquals(0, h.count(hasText("تلاش مجدد")))
        val session = Config.session
        assertNotEquals("windows", session.fingerprint) // the tunnel's fingerprint, not the fallback
        // After the restart the stored session is reused: the token is the same and the backend
        // still holds one session.
        h.restart()
        rule.waitText("حجم: 2.00 GB")
        assertEquals(session.token, Config.session.token)
        assertEquals(1, h.state.json()["sessions"]!!.jsonObject.size)
    }

    @Test
    fun cardsShowGetInfoTheExpiryWithFreeUseAndTheTunnelsInfoEvents() {
        val h = start()
        rule.waitText("حجم: 2.00 GB")
        rule.waitText("زمان: 3.0 روز")
        rule.waitText("کیف پول: 0")
        assertEquals(0, h.count(hasText("اشتراک شما به پایان رسیده است.", substring = true)))
        // The wallet and an expiry in the past reach the cards only after a restart loads the
        // account info again.
        setOnAccount("wallet", JsonPrimitive(1234567))
        setOnAccount("expires", JsonPrimitive(1))
        h.restart()
        rule.waitText("کیف پول: 1,234,567")
        rule.waitText("حجم: 0.0 B")
        rule.waitText("اشتراک شما به پایان رسیده است. اما", substring = true)
        setOnAccount("warning", JsonPrimitive("هشدار سرور"))
        h.restart()
        rule.waitText("هشدار سرور") // in place of the expiry message
        assertEquals(0, h.count(hasText("اشتراک شما به پایان رسیده است.", substring = true)))
        // An info event from the tunnel replaces the card values: 1048576 bytes shows as 1.00 MB
        // and 7200 s as 2.0 hours. Because the event carries no warning, the warning goes, and so
        // does the expiry message.
        h.app.controller.handleMsg("event|info|{\"RemainingTraffic\":1048576,\"RemainingSeconds\":7200}")
        rule.waitText("حجم: 1.00 MB")
        rule.waitText("زمان: 2.0 ساعت")
        assertEquals(0, h.count(hasText("هشدار سرور")))
        assertEquals(0, h.count(hasText("اشتراک شما به پایان رسیده است.", substring = true)))
    }

    @Test
    fun connectPingsForAVisibleServerOfTheTierElevatesWithTheAdSettingsAndCounts() {
        val h = start()
        rule.waitText("حجم: 2.00 GB")
        // The ad flags are set before connecting, so they are copied onto the server that gets
        // started.
        Config.blockAds = false
        Config.blockIrAds = true
        click("اتصال")
        rule.waitText("متصل شد")
        val server = h.app.selectedServer
        assertEquals("de-1", server.Id) // nl-1 is above tier 0, fi-1 is hidden
        assertEquals(false to true, server.BlockAds to server.BlockIrAds)
        assertTrue(h.app.isAdmin)
        assertTrue("call tunnelUp -> 200" in h.log()) // the elevated stand-in writes to logFile
        // The ping goes through the tunnel, so the traffic counters leave zero.
        ApiHelper.ping(server) {} // traffic from the app to the tunnel
        waitFor("traffic", rule) { h.count(hasText("0.0 B")) == 0 && h.count(hasText("↓ 0.0 B/s")) == 0 }
    }

    @Test
    fun tappingAgainDisconnectsAndClosingTakesTheTunnelDown() {
        val h = start()
        rule.waitText("حجم: 2.00 GB")
        // Picks de-1 by hand in place of the fastest server. The connect must then start that same
        // instance.
        rule.runOnIdle {
            UiState.fastestServerSelected.value = false
            UiState.selectedServer.value = Config.servers.first { it.Id == "de-1" }
        }
        click("اتصال")
        rule.waitText("متصل شد")
        assertSame(UiState.selectedServer.value, h.app.selectedServer)
        // Tapping the connected button takes the tunnel down once. Stopping after the second
        // connect adds a second tunnelDown.
        click("متصل شد")
        rule.waitText("اتصال")
        assertEquals(1, Regex("call tunnelDown -> 200").findAll(h.log()).count())
        click("اتصال")
        rule.waitText("متصل شد")
        h.app.stopTunnel() // what MyApp.start() does once the window has closed
        assertEquals(2, Regex("call tunnelDown -> 200").findAll(h.log()).count())
    }

    @Test
    fun expiredWithoutFreeUseAndNoAnsweringServerDoNotConnect() {
        val h = start()
        rule.waitText("حجم: 2.00 GB")
        val servers = Config.getString("servers-list", "")
        // With only a server that does not answer, connect ends disconnected and no tunnel comes
        // up.
        multiSettings.putString("servers-list", """[{"Id":"fi-1"}]""") // down in the stand-in's data
        click("اتصال")
        rule.waitText("اتصال")
        assertEquals(ConnectionState.Disconnected, UiState.connectionState)
        // The list is put back, so the next case fails only because the account has expired
        // without free use.
        multiSettings.putString("servers-list", servers)
        setOnAccount("expires", JsonPrimitive(1))
        setOnAccount("free_use", JsonPrimitive(false))
        h.restart()
        rule.waitText("اشتراک شما به پایان رسیده است.")
        rule.mainClock.autoAdvance = false // keeps the snack on screen
        click("اتصال")
        rule.mainClock.advanceTimeBy(500)
        assertEquals(2, h.count(hasText("اشتراک شما به پایان رسیده است."))) // and the snack
        rule.mainClock.autoAdvance = true
        assertEquals(ConnectionState.Disconnected, UiState.connectionState)
        assertFalse(h.apps.any { it.isAdmin })
    }

    @Test
    fun serversListPingsRefreshesAndStoresTheChoiceWithinTheTier() {
        val h = start()
        rule.waitText("حجم: 2.00 GB")
        // Every server needs a flag image named after its country.
        Config.servers.forEach { assertTrue(File("src/main/resources/composeResources/tornetor.composeapp.generated.resources/drawable/flags/${it.country}.png").exists()) }
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // Copies standard output into out while still printing it, so the pong lines printed for
        // each ping can be counted.
        System.setOut(PrintStream(object : java.io.OutputStream() {
            override fun write(b: Int) = stdout.write(b).also { out.write(b) }
        }, true))
        try {
            click("سریع ترین سرور")
            // Only Germany shows a ping time: Finland does not answer and Netherlands is above
            // tier 0.
            waitFor("a ping time", rule) { h.count(hasText("Germany") and hasText("ms", substring = true)) == 1 }
            assertEquals(0, h.count(hasText("ms", substring = true) and (hasText("Finland") or hasText("Netherlands"))))
            val pongs = { Regex("pong: ").findAll(out.toString()).count() }
            waitFor("two pongs", rule) { pongs() == 2 } // de-1 and fi-1: nl-1 is above the tier
            val clickable = rule.onAllNodes(hasClickAction())
            // The refresh button is taken to be the clickable node lowest on the screen.
            val fab = clickable.fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.top }.index
            clickable[fab].performClick() // refresh
            waitFor("four pongs", rule) { pongs() == 4 }
        } finally {
            System.setOut(stdout)
        }
        // A server above the tier cannot be chosen, so the fastest server stays selected.
        click("Netherlands") // above tier 0
        rule.onNodeWithText("Netherlands").assertIsNotSelected()
        rule.onNodeWithText("سریع ترین سرور").assertIsSelected()
        click("سرور رایگان")
        click("Germany")
        rule.onNodeWithText("Germany").assertIsSelected()
        rule.onNodeWithText("سرور رایگان").assertIsNotSelected()
        // From here on, each choice is stored, and after every restart the list opens with the
        // last choice selected.
        h.restart()
        rule.waitText("Germany")
        click("Germany")
        rule.onNodeWithText("Germany").assertIsSelected()
        click("سرور رایگان")
        rule.onNodeWithText("Germany").assertIsNotSelected()
        click("سریع ترین سرور")
        rule.onNodeWithText("سرور رایگان").assertIsNotSelected()
        click("سرور رایگان")
        h.restart()
        click("Germany")
        rule.onNodeWithText("سرور رایگان").assertIsSelected()
        click("سریع ترین سرور")
        h.restart()
        click("سریع ترین سرور")
        rule.onNodeWithText("سریع ترین سرور").assertIsSelected()
    }

    @Test
    fun createWarpAccountStoresOneAccountThatTheWarpServerUses() {
        val h = start()
        // The account is created at the first start with no action from the user. Its key is the
        // one the WARP server in Config is built with.
        waitFor("a WARP account", rule) { Config.getString("warpAccount", "{}") != "{}" }
        val stored = Config.getString("warpAccount", "{}")
        val account = ApiHelper.json.decodeFromString(WarpAccount.serializer(), stored)
        assertTrue(account.PrivateKey.isNotEmpty())
        assertEquals(account.PrivateKey, Config.servers.first { it.UseWarp }.WarpConfig.WarpAccount.PrivateKey)
        // A restart reuses the stored account instead of asking for a new one.
        h.restart()
        rule.waitText("حجم: 2.00 GB")
        assertEquals(stored, Config.getString("warpAccount", "{}"))
    }

    @Test
    fun warpAccountIsAskedOnceWhileItsAnswerIsOnTheWay() {
        lateinit var slow: SlowBridge
        // The bridge holds back warpSignup answers, and turnTheme composes the screen again while
        // it waits. A single call therefore shows that the second composition did not ask again.
        rule.startOnMain { SlowBridge(it).apply { holding = { name -> name == "warpSignup" } }.also { b -> slow = b } }
        rule.turnTheme() // the main screen composes again
        slow.release()
        waitFor("a WARP account", rule) { Config.getString("warpAccount", "{}") != "{}" }
        assertEquals(1, slow.calls.count { it == "warpSignup" })
        // No host was made here, so this test stops its own controller.
        slow.app.controller.stop()
    }
}
