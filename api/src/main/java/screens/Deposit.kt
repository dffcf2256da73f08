/*
 * Shows a screen where the user enters an amount and picks a payment gateway to start a new
 * exchange, above a list of past exchanges. Content holds the gateway lists, the history and a
 * loading flag as remembered state, fills them from the Exchanges request each time the screen
 * starts, and passes them down to the header and history composables. Pressing a gateway button
 * sends NewExchange with the entered amount and that gateway's action, and on success pushes a
 * Transaction screen for the returned id. Tapping a history card pushes the same screen for that
 * exchange's id.
 */
package screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp

import api.requests.models.Exchange
import api.requests.models.Exchanges
import api.requests.models.NewExchange
import api.requests.models.PaymentGateway

import cafe.adriel.voyager.core.lifecycle.LifecycleEffect
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow

import kotlin.random.Random

import unnamed.UiState

import utils.formatWithSeparator
import utils.isNumber

class Deposit : Screen {

    /**
     * Appending a random double to the default key makes each Deposit instance's key differ in
     * practice, so two Deposit screens on the navigator stack don't share a key.
     */
    override val key: ScreenKey = super.key + Random.nextDouble(Double.MIN_VALUE, Double.MAX_VALUE)

    @Composable
    override fun Content() {
        // State lives here rather than in the child composables so the lifecycle callbacks and
        // both sections read and write the same holders; the callbacks replace each list whole,
        // which is what triggers recomposition.
        val exchanges = remember { mutableStateOf(arrayListOf<Exchange>()) }
        val irt = remember { mutableStateOf(arrayListOf<PaymentGateway>()) }
        val crypto = remember { mutableStateOf(arrayListOf<PaymentGateway>()) }
        // Starts true so History shows a spinner until the first request returns, whether it
        // succeeds or fails.
        val loading = remember { mutableStateOf(true) }
        val navigator = LocalNavigator.currentOrThrow
        // The gateways and history are fetched again on every start. On failure the error goes to
        // the snackbar and this screen, if still on top, is popped.
        LifecycleEffect(onStarted = {
            Exchanges(UiState.session.value.token, {
                irt.value = it.irt
                crypto.value = it.crypto
                exchanges.value = it.exchanges
                loading.value = false
            }, {
                UiState.snackError = it
                loading.value = false
                if (navigator.lastItem == this) navigator.pop()
            })
        })
        val stateVertical = rememberScrollState(0)
        Scaffold(topBar = { ContentTopBar(navigator) }, content = { ContentBody(stateVertical, navigator, irt, crypto, loading, exchanges, it) })
    }

    @Composable
    private fun ContentBody(stateVertical: ScrollState, navigator: Navigator, irt: MutableState<ArrayList<PaymentGateway>>, crypto: MutableState<ArrayList<PaymentGateway>>, loading: MutableState<Boolean>, exchanges: MutableState<ArrayList<Exchange>>, paddingValues: PaddingValues) {
        // The scroll modifier comes before the padding, so the scaffold insets and the margins
        // scroll with the content instead of staying fixed around it.
        Column(Modifier.fillMaxWidth(1f).verticalScroll(stateVertical).padding(paddingValues)
            .padding(top = 30.dp, bottom = 85.dp, start = 15.dp, end = 15.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            DepositHeader(navigator, irt, crypto)
            History(loading, exchanges, navigator)
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun ContentTopBar(navigator: Navigator) {
        TopAppBar(
            title = {
                Text(text = "برداشت از کیف پول")
            },
            navigationIcon = {
                IconButton(onClick = {
                    navigator.pop()
                }) {
                    Icon(Icons.Default.ArrowBack, null)
                }
            }
        )
    }

    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    private fun DepositHeader(navigator: Navigator, irt: MutableState<ArrayList<PaymentGateway>>, crypto: MutableState<ArrayList<PaymentGateway>>) {
        val creating = remember { mutableStateOf(false) }
        // Holds plain digits only; commas appear only through AmountVisualTransformation, so the
        // string sent to NewExchange has no separators.
        val amount = remember { mutableStateOf("100") }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            OutlinedTextField(
                value = amount.value,
                onValueChange = {
                    if (it.isNumber() && (it.toLongOrNull() ?: 0L) < 1000) {
                        amount.value = it
                    }
                },
                label = {
                    Text(text = "مبلغ")
                },
                trailingIcon = {
                    Text(text = "هزار تومان")
                },
                visualTransformation = AmountVisualTransformation(),
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(textDirection = TextDirection.Ltr),
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                ),
                isError = false
            )
            Spacer(Modifier.height(10.dp))
            // While a request is in flight, one spinner replaces every gateway button, so no
            // second exchange can be started from this header until a callback clears creating.
            if (creating.value) {
                CircularProgressIndicator(modifier = Modifier.padding(10.dp).height(30.dp).width(30.dp))
            } else {
                if (irt.value.size > 0) {
                    // Indices are passed instead of items so the button content reads its entry
                    // from the same state holder.
                    irt.value.indices.forEach { index ->
                        Button(onClick = {
                            creating.value = true
                            NewExchange(UiState.session.value.token, amount.value, irt.value[index].action, {
                                navigator.push(Transaction(it.id))
                                creating.value = false
                            }, {
                                creating.value = false
                                UiState.snackError = it
                            })
                        }, modifier = Modifier.fillMaxWidth()) {
                            PaymentGatewayButtonContent(irt, index)
                        }
                        Spacer(Modifier.height(5.dp))
                    }
                    Spacer(Modifier.height(5.dp))
                }
                if (crypto.value.size > 0) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Divider(modifier = Modifier.weight(1f))
                        Text(text = "پرداخت با رمز ارز", style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(10.dp))
                        Divider(modifier = Modifier.weight(1f))
                    }
                    // With at most two items per row and weight(1f) on each button, two crypto
                    // gateways split a row evenly, and an odd last one fills its row alone.
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalArrangement = Arrangement.Top,
                        maxItemsInEachRow = 2
                    ) {
                        crypto.value.indices.forEach { index ->
                            FilledTonalButton(onClick = {
                                creating.value = true
                                NewExchange(UiState.session.value.token, amount.value, crypto.value[index].action, {
                                    navigator.push(Transaction(it.id))
                                    creating.value = false
                                }, {
                                    creating.value = false
                                    UiState.snackError = it
                                })
                            }, modifier = Modifier.padding(4.dp).weight(1f)) {
                                CryptoButtonContent(crypto, index)
                            }
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun History(loading: MutableState<Boolean>, exchanges: MutableState<ArrayList<Exchange>>, navigator: Navigator) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Divider(modifier = Modifier.weight(1f))
                Text(text = "تاریخچه", modifier = Modifier.padding(10.dp))
                Divider(modifier = Modifier.weight(1f))
            }
            // Three cases in order: a spinner while loading, a notice when loading ended with no
            // exchanges, and otherwise one card per exchange with 10dp gaps.
            if (loading.value) {
                CircularProgressIndicator(modifier = Modifier.width(30.dp).height(30.dp))
            } else if (loading.value.not() && exchanges.value.isEmpty()) {
                Text(text = "هنوز تراکنشی ثبت نشده", style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(20.dp))
            } else {
                exchanges.value.forEach {
                    ExchangeView(it, navigator)
                    Spacer(Modifier.height(10.dp))
                }
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun ExchangeView(exchange: Exchange, navigator: Navigator) {
        // Opens the same Transaction screen that a newly created exchange leads to, keyed by this
        // exchange's id.
        Card(onClick = {
            navigator.push(Transaction(exchange.id))
        }, modifier = Modifier.fillMaxWidth(), enabled = true) {
            ExchangeViewContent(exchange)
        }
    }

    /**
     * Shows the amount with comma grouping while the field's stored text keeps plain digits; text
     * that doesn't parse as a Long is shown as 0.
     */
    class AmountVisualTransformation() : VisualTransformation {
        override fun filter(text: AnnotatedString): TransformedText {
            return TransformedText(
                text = AnnotatedString(text.text.toLongOrNull().formatWithComma()),
                offsetMapping = object : OffsetMapping {
                    override fun originalToTransformed(offset: Int) = text.text.toLongOrNull().formatWithComma().length
                    override fun transformedToOriginal(offset: Int) = text.length
                }
            )
        }

        /**
         * A null receiver becomes 0 before its digits go to formatWithSeparator.
         */
        fun Long?.formatWithComma(): String = (this ?: 0L).toString().formatWithSeparator(',')
    }

}

@Composable
private fun PaymentGatewayButtonContent(gateways: MutableState<ArrayList<PaymentGateway>>, index: Int) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(gateways.value[index].title)
        if (gateways.value[index].sub.isNotEmpty()) Text(gateways.value[index].sub, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun CryptoButtonContent(crypto: MutableState<ArrayList<PaymentGateway>>, index: Int) {
    PaymentGatewayButtonContent(crypto, index)
}

@Composable
private fun ExchangeViewContent(exchange: Exchange) {
    Column(modifier = Modifier.padding(15.dp)) {
        Text(exchange.title, fontWeight = FontWeight.Bold)
        // The amount is grouped with commas and followed by the currency word.
        Text(exchange.exchange_amount.toString().formatWithSeparator(',') + " تومان")
        Text(
            when {
                exchange.completed != 0 -> "پرداخت شده"
                exchange.expired != 0 -> "منقضی شده"
                else -> "در انتظار پرداخت"
            },
            style = MaterialTheme.typography.bodySmall
        )
    }
}
