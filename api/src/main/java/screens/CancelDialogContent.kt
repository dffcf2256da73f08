/*
 * Shows the cancel confirmation body and starts the cancel request for one transaction. Cancelling
 * only closes the dialog. Confirming sets loading, closes the dialog and calls CancelExchange with
 * the session token and the transaction's exchangeId. That call then reports to onCancelSuccess or
 * onCancelError. The caller owns the cancelDialog and loading flags, and results go to the user
 * through the UiState snack fields.
 */
package screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import api.requests.models.CancelExchange
import api.requests.models.Exchange

import cafe.adriel.voyager.navigator.Navigator

import unnamed.UiState

// Card content of the transaction cancel confirmation dialog.
internal class CancelDialogContent(
    private val cancelDialog: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val transaction: Transaction,
    private val navigator: Navigator
) {
    /**
     * Success pops the transaction screen off the navigator, if still on top. The returned exchange
     * is not read, and loading stays set because the screen is gone.
     */
    private fun onCancelSuccess(navigator: Navigator, exchange: Exchange) {
        // Comparing lastItem with transaction keeps this from popping some other screen if the
        // user has already moved away.
        if (navigator.lastItem == transaction) navigator.pop()
        UiState.snack = "لغو شد"
    }

    private fun onCancelError(loading: MutableState<Boolean>, error: String) {
        UiState.snackError = error
        // Clearing loading only on error lets the user try again, since the screen stays open.
        loading.value = false
    }

    @Composable
    operator fun invoke(card: ColumnScope) {
        Column(modifier = Modifier.padding(20.dp)) {
            Text(
                text = "اگر پرداخت انجام داده اید، لطفا منتظر تایید پرداخت بمانید.",
                modifier = Modifier.padding(6.dp),
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(modifier = Modifier.height(0.dp))
            Text(
                text = "آیا از لغو تراکنش اطمینان دارید؟ ",
                modifier = Modifier.padding(6.dp),
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(modifier = Modifier.height(16.dp))
            Row {
                // The dismiss button changes only the dialog flag and sends no request.
                TextButton(
                    onClick = { cancelDialog.value = false }
                ) { Text(text = "انصراف") }
                // Loading is set before the request starts, so progress shows while it runs, and
                // the dialog is closed so it cannot be confirmed twice.
                TextButton(
                    onClick = {
                        loading.value = true
                        cancelDialog.value = false
                        CancelExchange(
                            UiState.session.value.token,
                            transaction.exchangeId,
                            {
                                // Here it is the Exchange that the request returns.
                                onCancelSuccess(navigator, it)
                            },
                            {
                                // Here it is the error message, shown as is.
                                onCancelError(loading, it)
                            }
                        )
                    }
                ) { Text("لغو تراکنش") }
            }
        }
    }
}
