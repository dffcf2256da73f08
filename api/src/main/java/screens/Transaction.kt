/*
 * Shows one exchange as a Voyager screen: a spinner until the first fetch succeeds, then its
 * description, read-only extra fields with copy buttons, link buttons, and a paid or expired
 * status or a countdown. Content keeps the shared state (exchange, loading, cancelDialog) in
 * remember and hands the same MutableState objects to the top bar, body and cancel dialog.
 * loadExchange writes that state from its callbacks: once, not silently, when the screen starts,
 * then silently every 30 seconds. Timer counts down its own copy of the remaining seconds and
 * starts over when a refresh brings a different value.
 */
package screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import api.requests.models.Exchange
import api.requests.models.Link
import cafe.adriel.voyager.core.lifecycle.LifecycleEffect
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlin.random.Random
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import unnamed.UiState

/**
 * exchangeId is sent with the session token on every load, so one instance always shows the same
 * exchange.
 */
class Transaction(val exchangeId: Int) : Screen {
    /**
     * Appending a random double to the inherited key makes each instance's key differ, even for
     * two screens with the same exchangeId.
     */
    override val key = super.key + Random.nextDouble(Double.MIN_VALUE, Double.MAX_VALUE)

    @Composable
    override fun Content() {
        // Exchange(0) is only a placeholder and stays hidden while loading is true;
        // neverEqualPolicy makes every assignment from a refresh notify readers, even if the new
        // value equals the old one.
        val exchange = remember { mutableStateOf(Exchange(0), neverEqualPolicy()) }
        // Loading starts true, so the body shows the spinner and the top bar hides the cancel
        // button until a load succeeds.
        val loading = remember { mutableStateOf(true) }
        val cancelDialog = remember { mutableStateOf(false) }
        val navigator = LocalNavigator.currentOrThrow

        // The first load is not silent, so a failure shows the error, clears loading and pops this
        // screen, if still on top.
        LifecycleEffect(
            onStarted = { loadExchange(false, exchange, loading, navigator);},
            onDisposed = {  }
        )

        // Silently refresh the exchange every 30 seconds
        LaunchedEffect(true) {
            // The loop ends only when Content leaves composition and the effect is cancelled; a
            // failed silent reload is ignored and the loop keeps running.
            while (true) {
                delay(30000)
                loadExchange(true, exchange, loading, navigator)
            }
        }


        val stateVertical = rememberScrollState()
        Box(
            Modifier
                .fillMaxWidth()
                .fillMaxHeight(),
            contentAlignment = Alignment.TopStart
        ) {
            Scaffold(
                modifier = Modifier
                    .fillMaxHeight(),
                topBar = {
                    ContentTopBar(
                        loading = loading,
                        exchange = exchange,
                        navigator = navigator,
                        cancelDialog = cancelDialog
                    )
                }, content = {
                    ContentBody(
                        stateVertical = stateVertical,
                        loading = loading,
                        screen = this@Transaction,
                        exchange = exchange
                    )
                })

            // The dialog comes after the Scaffold in the same Box, so it is drawn above the whole
            // screen, top bar included.
            if (cancelDialog.value) {
                CancelDialog(cancelDialog, exchange, loading, navigator)
            }
        }
    }

    @Composable
    @OptIn(ExperimentalMaterial3Api::class)
    private fun TransactionHeader(
        exchange: MutableState<Exchange>
    ) {
        Text(exchange.value.desc)
        Spacer(Modifier.height(50.dp))
        // Each entry becomes one read-only field: the entry key is the label and a copy button for
        // the entry value sits in the leading icon slot.
        for (pair in exchange.value.extra) {
            OutlinedTextField(
                value = pair.value,
                onValueChange = {},
                Modifier.fillMaxWidth(),
                readOnly = true,
                textStyle = TextStyle(textDirection = TextDirection.Ltr),
                label = { ExtraLabel(pair.key) },
                leadingIcon = { ExtraValue(pair.value) },
                singleLine = true
            )
            Spacer(Modifier.height(20.dp))
        }
        for (link in exchange.value.links) {
            Button(
                onClick = { UiState.mmBridge.openLink(link.url) },
                modifier = Modifier.height(50.dp).fillMaxWidth(),
                content = { LinkButtonContent(link) }
            )
            Spacer(Modifier.height(20.dp))
        }
    }

    @Composable
    fun Timer(
        time: Long
    ) {
        // Keying remember on time keeps the local count across recompositions; it resets only when
        // a refresh passes a different remaining_time.
        val ticks = remember(time) { mutableStateOf(time) }
        // Each change of ticks restarts this effect, which waits one second and lowers ticks,
        // forming a one-second chain; at 0 the new value equals the old one, the state does not
        // change and the chain stops.
        LaunchedEffect(ticks.value) {
            countTicks(ticks)
        }
        // Minutes are not capped at 59: 75 gives minutes 1 and seconds 15, shown as "01:15", while
        // 3725 gives "62:05".
        val duration = ticks.value.toDuration(DurationUnit.SECONDS)
        val minutes = duration.inWholeMinutes
        val seconds = duration.toComponents { _, _, _, seconds, _ -> seconds }
        var m = minutes.toString()
        var s = seconds.toString()

        if (minutes < 10) {
            m = "0$m"
        }
        if (seconds < 10) {
            s = "0$s"
        }
        Column(
            modifier = Modifier
                .padding(30.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "$m:$s",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge,
            )
            Text(
                "در انتظار پرداخت",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge,
            )
        }
    }

    private fun setTicks(ticks: MutableState<Long>, l: Long) {
        ticks.value = l
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun CancelDialog(
        cancelDialog: MutableState<Boolean>,
        exchange: MutableState<Exchange>,
        loading: MutableState<Boolean>,
        navigator: Navigator
    ) {
        Box(
            Modifier
                .fillMaxHeight()
                .fillMaxWidth(), contentAlignment = Alignment.Center
        ) {
            // A half-transparent scrim fills the Box behind the card and dims the screen.
            Surface(
                Modifier.fillMaxHeight().fillMaxWidth().alpha(.5f),
                color = MaterialTheme.colorScheme.scrim,
                content = { })
            // The value returned by CancelDialogContent is invoked with the Card's content scope.
            Card(
                modifier = Modifier
                    .fillMaxWidth(0.8f)
            ) { CancelDialogContent(cancelDialog, loading, this@Transaction, navigator)(this) }
        }
    }

    private fun loadExchange(
        silent: Boolean,
        exchange: MutableState<Exchange>,
        loading: MutableState<Boolean>,
        navigator: Navigator
    ) {
        // onSuccess clears loading on silent loads as well; onError acts only on the first,
        // non-silent load.
        Exchange(
            token = UiState.session.value.token,
            id = exchangeId,
            onSuccess = {
                exchange.value = it;
                loading.value = false;
            },
            onError = {
                if (!silent) {
                    UiState.snackError = it;
                    loading.value = false;
                    // Inside this lambda, this refers to the Transaction screen, so the check
                    // compares the navigator's top screen with this instance.
                    if (navigator.lastItem == this) navigator.pop();
                }
            }
        )
    }

    @Composable
    private fun ContentTopBar(
        loading: MutableState<Boolean>,
        exchange: MutableState<Exchange>,
        navigator: Navigator,
        cancelDialog: MutableState<Boolean>
    ) {
        BackTopBar(exchange.value.title, navigator) {
            // Only a pending exchange can be cancelled.
            if (!loading.value && exchange.value.completed == 0 && exchange.value.expired == 0) {
                TextButton(onClick = { cancelDialog.value = true }) { Text("لغو تراکنش") }
            }
        }
    }

    @Composable
    private fun ContentBody(
        stateVertical: ScrollState,
        loading: MutableState<Boolean>,
        screen: Transaction,
        exchange: MutableState<Exchange>
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(stateVertical).padding(top = 80.dp, start = 20.dp, end = 20.dp, bottom = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // return@Column leaves only the column's content lambda, so while loading nothing but
            // the indicator is drawn.
            if (loading.value) {
                CircularProgressIndicator()
                return@Column
            }
            TransactionHeader(exchange)
            // completed is checked before expired, so an exchange with both flags set shows as
            // paid; only when both are 0 does the countdown appear.
            when {
                exchange.value.completed != 0 -> Text("پرداخت انجام شد", style = MaterialTheme.typography.titleLarge)
                exchange.value.expired != 0 -> Text("تراکنش منقضی شده است", style = MaterialTheme.typography.titleLarge)
                else -> screen.Timer(exchange.value.remaining_time.toLong())
            }
        }
    }

    @Composable
    private fun ExtraLabel(key: String) {
        Text(key)
    }

    @Composable
    private fun ExtraValue(value: String) {
        // Used as the leading icon of each extra field, this button copies the raw entry value,
        // not the label.
        TextButton(onClick = { UiState.mmBridge.copyToClipboard(value) }) { Text("کپی") }
    }

    @Composable
    private fun LinkButtonContent(link: Link) {
        Text(link.title)
    }

    // One second later, one tick less, never below 0.
    private suspend fun countTicks(ticks: MutableState<Long>) {
        delay(1000)
        setTicks(ticks, maxOf(0L, ticks.value - 1))
    }
}
