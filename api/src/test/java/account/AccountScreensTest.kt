/*
 * Drives the account screens end to end through the compose test rule. startOnMain launches the
 * app on its main screen, run.state edits backend records between steps, and SlowBridge can hold
 * matching requests until release, so a test can leave a screen while a call is pending. Each test
 * covers a screen's success path, its refusals, and what a late answer does after the screen is
 * gone. The After hook stops the controller only if a test got as far as starting the app.
 */
package account

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import api.ApiHelper
import api.requests.models.BuyPackageRequest
import api.requests.models.Session
import config.Config
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Rule
import org.junit.Test
import support.Running
import support.SlowBridge
import support.await
import support.click
import support.clickIcon
import support.drawer
import support.field
import support.has
import support.otherSession
import support.settle
import support.startOnMain
import support.turnTheme
import support.type
import support.waitGone
import support.waitText
import unnamed.MmBridge
import unnamed.UiState
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class AccountScreensTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * Every test sets run; slow is set only by tests that wrap the bridge in SlowBridge.
     */
    private lateinit var run: Running
    private lateinit var slow: SlowBridge

    @After
    fun stop() { if (::run.isInitialized) run.app.controller.stop() }

    /**
     * fi-1 answers as down, so pointing fastestServer at it makes the next API call fail.
     */
    private fun useDownServer() { ApiHelper.fastestServer = Config.servers.first { it.Id == "fi-1" } }
    /**
     * Sets the wallet of the app's own account in the backend records.
     */
    private fun giveWallet(amount: Int) = run.state.edit("accounts", run.account(), "wallet", value = JsonPrimitive(amount))

    @Test
    fun packagesBuyIsRefusedUnpaidThenPaidAndAnApiErrorLeavesTheScreen() {
        run = rule.startOnMain()
        rule.click("خرید اشتراک")
        rule.waitText("10 GB / 30 days")
        // The first tap opens the confirm dialog, and cancelling must close it.
        rule.click("30 GB / 90 days")
        rule.click("انصراف")
        rule.waitGone("خرید 30 GB / 90 days؟")
        rule.click("30 GB / 90 days")
        rule.click("خرید")
        // With an empty wallet the backend refuses, and the dialog does not stay open.
        rule.waitText("not enough in wallet", substring = true)
        assertFalse(rule.has("خرید 30 GB / 90 days؟"))
        // Once funded, the same purchase succeeds and the app returns to the main screen.
        giveWallet(390000)
        rule.click("30 GB / 90 days")
        rule.click("خرید")
        rule.waitText("«30 GB / 90 days» برای کاربر", substring = true)
        rule.waitText("اتصال")
        // With the down server the package list fails, and the screen is left again.
        useDownServer()
        rule.click("خرید اشتراک")
        rule.waitText("is down", substring = true)
        rule.waitText("اتصال")
    }

    @Test
    fun historyShowsEachBoughtPackageExpiredUsedUpOrRemainingAndAFailedLoadOnceLeftPopsNoOtherScreen() {
        run = rule.startOnMain { SlowBridge(it).also { b -> slow = b } }
        giveWallet(2_000_000)
        // Packages 1 to 3 are bought directly through the API, so the history has three entries.
        for (id in 1..3) await<String> { ok, err -> ApiHelper.requestToBestServer(10_000, BuyPackageRequest(id, UiState.session.value.token), ok, err) }.getOrThrow()
        // Entry 0 gets expires 1 to show as expired; used values are 30 × 1073741824 and 50 ×
        // 1073741824 bytes, and the checks expect one used-up entry and 50.00 GB remaining.
        run.state.edit("bought", "0", "expires", value = JsonPrimitive(1))
        run.state.edit("bought", "1", "used", value = JsonPrimitive(32212254720))
        run.state.edit("bought", "2", "used", value = JsonPrimitive(53687091200))
        rule.drawer("History")
        rule.waitText("100 GB / 180 days")
        rule.waitText("منقضی شده")
        rule.waitText("به اتمام رسیده")
        rule.waitText("50.00 GB")
        rule.waitText("180.0 روز")
        rule.clickIcon("back")
        // From here only js_PackagesHistory is held, so the second History visit is still loading
        // when it is left.
        slow.holding = { it.contains("\"js_PackagesHistory\"") }
        rule.drawer("History")
        rule.clickIcon("back")
        rule.drawer("Settings")
        // Deleting the session makes the held request fail with unknown token once released.
        run.state.edit("sessions", UiState.session.value.token, value = JsonNull)
        slow.release()
        rule.waitText("unknown token", substring = true)
        rule.settle()
        assertTrue(rule.has("پوسته سیستم")) // History was left: its failed load pops no other screen
    }

    @Test
    fun depositTakesAnAmountUnder1000AndAGatewayOpensTheNewExchange() {
        run = rule.startOnMain()
        rule.click("کیف پول")
        rule.waitText("هنوز تراکنشی ثبت نشده")
        rule.waitText("TRON")
        rule.field().assert(hasText("100"))
        // A letter, or 1000 itself, leaves the field showing 0; only digits below 1000 are kept.
        rule.type("25a")
        rule.field().assert(hasText("0"))
        rule.type("1000")
        rule.field().assert(hasText("0"))
        rule.type("250")
        rule.field().assert(hasText("250"))
        // The gateway turns 250 into 250000 in the new exchange, and the list then shows 250,000.
        rule.click("درگاه بانکی")
        rule.waitText("250000 تومان را تا", substring = true)
        rule.clickIcon("back")
        rule.waitText("250,000 تومان")
        rule.waitText("در انتظار پرداخت")
    }

    @Test
    fun transactionShowsCopiesCountsDownRefreshesCancelsAndLeavesOnAFailedLoad() {
        // The two lists record what the screen sends to the clipboard and link callbacks in place
        // of the app's own.
        val copied = mutableListOf<String>()
        val opened = mutableListOf<String>()
        run = rule.startOnMain { app -> object : MmBridge by app {
            override fun copyToClipboard(content: String) { copied += content }
            override fun openLink(link: String) { opened += link }
        } }
        rule.click("کیف پول")
        rule.click("Tether (TRC20)")
        rule.waitText("تتر را تا", substring = true)
        // Every copy button is pressed by index; the copied texts must match the exchange's extra
        // values, in any order.
        rule.onAllNodesWithText("کپی").fetchSemanticsNodes().indices.forEach { rule.onAllNodesWithText("کپی")[it].performClick() }
        val extra = run.state.json()["exchanges"]!!.jsonArray[0].jsonObject["extra"]!!.jsonObject
        assertEquals(extra.values.map { it.jsonPrimitive.content }.sorted(), copied.sorted())
        rule.click("راهنما")
        assertEquals(listOf("https://example.com/help/usdt-trc20"), opened)
        rule.waitText("در انتظار پرداخت")
        // The prefix matches any reading from 29:50 to 29:59.
        rule.waitText("29:5", substring = true)
        // The first cancel is dismissed; the second is confirmed with the dialog's button, the
        // last node with that text.
        rule.click("لغو تراکنش")
        rule.click("انصراف")
        rule.waitGone("اطمینان", substring = true)
        rule.click("لغو تراکنش")
        rule.waitText("اطمینان", substring = true)
        rule.onAllNodesWithText("لغو تراکنش").onLast().performClick()
        rule.waitText("لغو شد")
        rule.waitText("منقضی شده")
        // The second exchange is cancelled in the backend, not in the UI.
        rule.click("TRON")
        rule.waitText("ترون را تا", substring = true)
        run.state.edit("exchanges", "1", "cancelled", value = JsonPrimitive(true))
        // The change must not show after 25 s but must by 30 s, so the screen refreshes within
        // that window.
        rule.mainClock.advanceTimeBy(25_000)
        assertFalse(rule.has("تراکنش منقضی شده است"))
        rule.mainClock.advanceTimeBy(5_000)
        rule.waitText("تراکنش منقضی شده است")
        rule.clickIcon("back")
        rule.waitText("تاریخچه")
        // Opening a history entry through the down server fails and returns to the list.
        useDownServer()
        rule.click("100,000 تومان")
        rule.waitText("is down", substring = true)
        rule.waitText("تاریخچه")
    }

    @Test
    fun referralKeepsTheTypedIdOnAnErrorAndLeavesOnSuccess() {
        run = rule.startOnMain { SlowBridge(it).also { b -> slow = b } }
        val inviter = otherSession()
        rule.drawer("Referral")
        // An unknown id is refused, and the typed text survives the error.
        rule.type("999")
        rule.click("Referral")
        rule.waitText("unknown user id", substring = true)
        rule.field().assert(hasText("999"))
        rule.type(inviter.id.toString())
        // Every request is now held; the check after turnTheme shows the screen still waiting.
        slow.holding = { true }
        rule.click("Referral")
        rule.turnTheme()
        assertFalse(rule.has("Referral")) // still waiting
        slow.release()
        rule.waitText("معرف شما (کاربر ${inviter.id}) ثبت شد")
        rule.waitText("اتصال")
    }

    @Test
    fun registerByEmailAsksACodeRefusesAWrongOneAndStoresTheNewSession() {
        run = rule.startOnMain { SlowBridge(it).also { b -> slow = b } }
        rule.drawer("Register")
        rule.type("me@example.com")
        slow.holding = { true }
        rule.click("ارسال کد تایید")
        rule.turnTheme()
        assertFalse(rule.has("ارسال کد تایید")) // still waiting: the spinner in place of the buttons
        slow.release()
        rule.waitText("کد تایید به me@example.com ارسال شد")
        val code = run.state.json()["otps"]!!.jsonObject["me@example.com"]!!.jsonObject["code"]!!.jsonPrimitive.content
        // The wrong code is the real one plus one, wrapped to six digits: 999999 becomes 000000,
        // and 000123 becomes 000124.
        rule.type(((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0'))
        rule.click("تایید")
        rule.waitText("wrong code", substring = true)
        rule.type(code)
        rule.click("تایید")
        rule.waitText("ورود موفق")
        rule.waitText("اتصال")
        // The new session is in UiState, and the menu lists History but no longer Register.
        assertEquals("me@example.com", UiState.session.value.email)
        rule.clickIcon("menu")
        rule.waitText("History")
        assertFalse(rule.has("Register"))
    }

    @Test
    fun loginFromTheRegisterScreenRefusesAWrongPasswordThenReplacesTheSessionEvenOnceLeft() {
        run = rule.startOnMain { SlowBridge(it).also { b -> slow = b } }
        val other = otherSession()
        // An account is registered under the other session first, so the login has one to find.
        await<Session> { ok, err -> ApiHelper.signup("someone", "secret", other.token, ok, err) }.getOrThrow()
        rule.drawer("Register")
        rule.click("ورود")
        rule.waitText("نام کاربری")
        // Field 0 takes the username and field 1 the password.
        rule.type("someone", 0)
        rule.type("wrong", 1)
        rule.clickIcon("login")
        rule.waitText("wrong username or password", substring = true)
        rule.type("secret", 1)
        slow.holding = { true }
        rule.clickIcon("login")
        rule.turnTheme()
        assertTrue(rule.onAllNodesWithContentDescription("login").fetchSemanticsNodes().isEmpty()) // still waiting
        // The held login is left for Settings before its answer; that answer must still replace
        // the session without popping Settings.
        rule.clickIcon("back")
        rule.drawer("Settings")
        slow.release()
        rule.waitText("ورود موفق")
        rule.settle()
        assertTrue(rule.has("پوسته سیستم")) // the login was left: its answer pops no other screen
        assertEquals("someone", UiState.session.value.username)
    }

    @Test
    fun affiliateFindsAUserAndItsConfirmDialogCancelsOrBuysForThem() {
        run = rule.startOnMain()
        val user = otherSession()
        rule.drawer("Affiliate")
        // An unknown id is refused; a found user's id then appears in the confirm dialog.
        rule.type("999")
        rule.click("Search")
        rule.waitText("no such id", substring = true)
        rule.type(user.id.toString())
        rule.click("Search")
        rule.click("10 GB / 30 days")
        rule.waitText(user.id.toString())
        // Cancel closes the dialog; buying then goes through and is refused for lack of funds.
        rule.click("Cancel")
        rule.waitGone("Buy 10 GB / 30 days")
        rule.click("10 GB / 30 days")
        rule.click("Buy 10 GB / 30 days")
        rule.waitText("not enough in wallet", substring = true)
    }
}
