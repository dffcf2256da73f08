/*
 * Checks account rules beneath the screens: how each request wraps its fields, how every API call
 * reports a missing server and a failing one, the email signup exchange, deposit amount formatting
 * and the Transaction timer. Tests that need the network start the app through TestSupport and
 * point UiState.mmBridge at it. The After hook stops that app's controller so it does not carry
 * into the next test. UiState is global, so each test sets the session it relies on.
 */
package account

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.text.AnnotatedString
import api.ApiHelper
import api.requests.models.ApiReferral
import api.requests.models.BuyPackageAffiliateRequest
import api.requests.models.BuyPackageRequest
import api.requests.models.CancelExchange
import api.requests.models.CancelExchangeRequest
import api.requests.models.EmailSignupRequest
import api.requests.models.Exchange
import api.requests.models.ExchangeRequest
import api.requests.models.Exchanges
import api.requests.models.ExchangesRequest
import api.requests.models.GetPackagesHistory
import api.requests.models.NewExchange
import api.requests.models.NewExchangeRequest
import api.requests.models.PackagesHistoryRequest
import api.requests.models.ReferralRequest
import api.requests.models.Request
import api.requests.models.SearchSession
import api.requests.models.SearchSessionRequest
import api.requests.models.Session
import api.requests.models.SigninRequest
import api.requests.models.SignupRequest
import config.Config
import config.multiSettings
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.tornetor.MyApp
import screens.Deposit
import screens.Transaction
import support.StandInState
import support.TestSupport
import support.await
import support.has
import support.otherSession
import support.waitText
import unnamed.UiState
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class AccountRulesTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Null until bridge() runs, which is why stop uses safe calls.
     */
    private var app: MyApp? = null

    @After
    fun stop() { app?.controller?.stop() }

    // The app's bridge over the stand-in, without a window; the stand-in's state is returned.
    private fun bridge(): StandInState {
        // The same directory backs the returned state, so a test can read and edit the records
        // that the requests act on.
        val dir = TestSupport.fresh()
        // Assigning the bridge here makes the top-level request functions go through this app.
        app = TestSupport.connected(TestSupport.startApp()).also { UiState.mmBridge = it }
        return StandInState(dir)
    }

    @Test
    fun eachRequestCarriesItsMethodAndItsOwnFieldsAsContent() {
        // The session token "tok" matters: EmailSignupRequest takes no token argument, yet its
        // expected JSON holds "token":"tok".
        UiState.session = mutableStateOf(Session(7).apply { token = "tok" })
        val cases = listOf<Triple<Request, String, String>>(
            Triple(BuyPackageRequest(2, "tok"), "js_BuyPackage", """{"PackageId":2,"Token":"tok"}"""),
            Triple(BuyPackageAffiliateRequest(3, "tok", "9"), "js_BuyPackageAffiliate", """{"PackageId":3,"Token":"tok","UserId":"9"}"""),
            Triple(PackagesHistoryRequest("tok"), "js_PackagesHistory", """{"Token":"tok"}"""),
            Triple(ExchangesRequest("tok"), "js_Exchanges", """{"Token":"tok"}"""),
            Triple(NewExchangeRequest("tok", 250000, "irt-gateway"), "js_NewExchange", """{"Token":"tok","Amount":250000,"Action":"irt-gateway"}"""),
            Triple(ExchangeRequest("tok", 4), "js_Exchange", """{"Token":"tok","Exchange":4}"""),
            Triple(CancelExchangeRequest("tok", 4), "js_CancelExchange", """{"Token":"tok","Exchange":4}"""),
            Triple(ReferralRequest("tok", "9"), "js_Referral", """{"Token":"tok","UserId":"9"}"""),
            Triple(SearchSessionRequest("tok", "9"), "js_SearchSession", """{"Token":"tok","Id":"9"}"""),
            Triple(EmailSignupRequest("a@b.c", "123456", true), "js_EmailSignup", """{"email":"a@b.c","otp":"123456","verify":true,"version":130,"token":"tok"}"""),
            Triple(SigninRequest("u", "p", "tok"), "js_Signin", """{"username":"u","password":"p","token":"tok","version":130}"""),
            Triple(SignupRequest("u", "p", "tok"), "js_Signup", """{"username":"u","password":"p","token":"tok","version":130}"""),
        )
        // Each request is encoded through the base serializer, the way the API helpers send it.
        for ((r, method, content) in cases) {
            val sent = Json.parseToJsonElement(ApiHelper.json.encodeToString(Request.serializer(), r)).jsonObject
            assertEquals(method, sent["method"]!!.jsonPrimitive.content)
            // The content is the subclass's JSON, which also holds the base's two fields.
            val body = Json.parseToJsonElement(sent["content"]!!.jsonPrimitive.content).jsonObject
            // Dropping method and content leaves the subclass fields, and JsonObject equality
            // ignores key order; for NewExchangeRequest that leaves Token "tok", Amount 250000 and
            // Action "irt-gateway".
            assertEquals(Json.parseToJsonElement(content).jsonObject, JsonObject(body - "method" - "content"), method)
        }
    }

    @Test
    fun apiCallsGiveTheFixedMessageWithoutAServerAndClearTheCachedServerOnAnError() {
        bridge()
        UiState.session = mutableStateOf(otherSession())
        val t = UiState.session.value.token
        // Each lambda starts one API call with the test's error callback, so one loop can drive
        // all fourteen.
        val calls = listOf<(onError: (String) -> Unit) -> Unit>(
            { e -> ApiHelper.getInfo(t, {}, e) },
            { e -> ApiHelper.signin("u", "p", t, {}, e) },
            { e -> ApiHelper.signup("u", "p", t, {}, e) },
            { e -> ApiHelper.newSession("f", "windows", {}, e) },
            { e -> ApiHelper.getPackages({}, e) },
            { e -> ApiHelper.emailSignup("a@b.c", "", false, {}, {}, e) },
            { e -> ApiHelper.requestToBestServer<String>(10_000, BuyPackageRequest(1, t), {}, e) },
            { e -> GetPackagesHistory(t, {}, e) },
            { e -> Exchanges(t, {}, e) },
            { e -> NewExchange(t, "100", "irt-gateway", {}, e) },
            { e -> Exchange(t, 1, {}, e) },
            { e -> CancelExchange(t, 1, {}, e) },
            { e -> ApiReferral(t, "1", {}, e) },
            { e -> SearchSession(t, "1", {}, e) },
        )
        // fi-1 is a configured server that answers as down, which gives the second loop a non-200
        // reply.
        val down = Config.servers.first { it.Id == "fi-1" }
        val servers = multiSettings.getString("servers-list", "")
        // An empty servers list plus a cleared fastestServer leaves no server to pick, so every
        // call must end with the fixed message.
        multiSettings.putString("servers-list", "[]")
        calls.forEachIndexed { i, call ->
            ApiHelper.fastestServer = null
            assertEquals("خطا در اتصال به سرور", await<Unit> { _, e -> call(e) }.exceptionOrNull()?.message, "call $i")
        }
        // The saved list is restored before the second loop, so later tests still find servers.
        multiSettings.putString("servers-list", servers)
        calls.forEachIndexed { i, call ->
            ApiHelper.fastestServer = down
            val error = await<Unit> { _, e -> call(e) }.exceptionOrNull()?.message
            assertTrue(error!!.contains("server fi-1 is down"), "call $i: $error")
            assertNull(ApiHelper.fastestServer, "call $i")
        }
    }

    @Test
    fun emailSignupGivesTheMessageThenTheSessionAndAnErrorsOwnMessage() {
        val state = bridge()
        UiState.session = mutableStateOf(otherSession())
        // The same callback serves as both success callbacks, so the result is either the message
        // text or the Session.
        fun signup(otp: String, verify: Boolean) = await<Any> { ok, err -> ApiHelper.emailSignup("x@y.z", otp, verify, ok, ok, err) }
        assertEquals("کد تایید به x@y.z ارسال شد", signup("", false).getOrThrow())
        // The real code is read from the otps record stored for the email.
        val code = state.json()["otps"]!!.jsonObject["x@y.z"]!!.jsonObject["code"]!!.jsonPrimitive.content
        // The wrong code is 000000, or 111111 when the real code happens to be 000000, so it
        // always differs.
        assertEquals("کد تایید اشتباه یا منقضی است (wrong code)", signup(if (code == "000000") "111111" else "000000", true).exceptionOrNull()?.message)
        // The real code then returns a Session carrying that email.
        val session = signup(code, true).getOrThrow() as Session
        assertEquals("x@y.z", session.email)
    }

    @Test
    fun amountIsShownWithSeparatorsAndTheCursorKeptAtTheEnd() {
        val t = Deposit.AmountVisualTransformation()
        // Seven digits become nine characters with two commas.
        val shown = t.filter(AnnotatedString("1234567"))
        assertEquals("1,234,567", shown.text.text)
        // Original offset 2 maps to 9 and transformed offset 4 maps to 7, so every cursor position
        // lands at the end.
        assertEquals(9, shown.offsetMapping.originalToTransformed(2))
        assertEquals(7, shown.offsetMapping.transformedToOriginal(4))
        // Under four digits no comma is added, and empty input is shown as 0.
        assertEquals("999", t.filter(AnnotatedString("999")).text.text)
        assertEquals("0", t.filter(AnnotatedString("")).text.text)
    }

    @Test
    fun timerCountsDownEachSecondAndStopsAtZero() {
        // With autoAdvance off, the timers move only when the main clock is advanced.
        rule.mainClock.autoAdvance = false
        // The 61-second timer starts at 01:01 and steps down; the 1-second timer reaches 00:00
        // after one tick.
        rule.setContent { Column { Transaction(0).Timer(61); Transaction(0).Timer(1) } }
        rule.waitText("01:01")
        rule.waitText("01:00")
        rule.waitText("00:59")
        // The one-second timer reads 00:00 at 00:59 and still two ticks later, so it stops instead
        // of going negative.
        assertTrue(rule.has("00:00"))
        rule.waitText("00:58")
        assertTrue(rule.has("00:00"))
    }
}
