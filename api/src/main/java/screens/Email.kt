/*
 * Shows a two-step email sign-up screen: the user enters an email and requests a code, then enters
 * that code to finish. Content builds the layout and owns a step flag and a loading flag. form
 * reads those flags to choose which field and which controls to show. primaryClick sends both
 * inputs to ApiHelper.emailSignup and updates the flags from its callbacks. A message reply moves
 * the form to the code step, a session reply stores the session in UiState and closes the screen,
 * and an error only clears loading so the user can retry the same step.
 */
package screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import api.ApiHelper

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow

import tornetor.composeapp.generated.resources.Res
import tornetor.composeapp.generated.resources.icon_foreground

import kotlin.random.Random

import org.jetbrains.compose.resources.painterResource

import unnamed.Constants
import unnamed.UiState

/**
 * A Voyager screen whose own instance is compared with the navigator's top entry after sign-up
 * succeeds.
 */
class Email : Screen {
    // A random suffix gives every instance its own screen key
    override val key: String = super.key + Random.nextDouble(Double.MIN_VALUE, Double.MAX_VALUE)

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // Step flag, false while the email field is shown; only primaryClick's onSuccessMsg
        // callback sets it, to true, and nothing here resets it.
        val otpSent = remember { mutableStateOf(false) }
        // True from the button press until any of the three API callbacks runs; while true, a
        // spinner replaces the buttons.
        val loading = remember { mutableStateOf(false) }
        Scaffold(
            topBar = { ContentTopBar(navigator) },
            content = { paddings ->
                Column(
                    modifier = Modifier.padding(paddings)
                ) {
                    Column(
                        modifier = Modifier.fillMaxHeight().fillMaxWidth().padding(start = 20.dp, end = 20.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Image(
                            painterResource(Res.drawable.icon_foreground), "Sample",
                            Modifier.width(160.dp).height(160.dp)
                        )
                        // The flags are passed as MutableState so form and the API callbacks can
                        // write them and trigger recomposition of this layout.
                        form(otpSent, loading)
                        Spacer(Modifier.height(160.dp))
                    }
                }
            }
        )
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun form(otpSent: MutableState<Boolean>, loading: MutableState<Boolean>) {
        // Remembered before the step branch, so it stays in the composition after the email field
        // is hidden, and the second request still carries the address typed in the first step.
        val email = remember { mutableStateOf("") }
        val otp = remember { mutableStateOf("") }
        val navigator = LocalNavigator.currentOrThrow

        // The step flag picks the single visible field: the code field gets a numeric keyboard,
        // the email field an ASCII one, and both are centred left-to-right.
        when (otpSent.value) {
            true -> {
                OutlinedTextField(
                    value = otp.value,
                    onValueChange = { otp.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(
                        fontSize = 20.sp,
                        textAlign = TextAlign.Center,
                        textDirection = TextDirection.Ltr
                    ),
                    label = {
                        Text("کد تایید", style = MaterialTheme.typography.labelMedium)
                    },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number
                    ),
                    singleLine = true,
                    colors = TextFieldDefaults.outlinedTextFieldColors(
                        cursorColor = Constants.PrimaryColor,
                        focusedBorderColor = Constants.PrimaryColor,
                        focusedLabelColor = Constants.PrimaryColor
                    )
                )
            }

            false -> {
                OutlinedTextField(
                    value = email.value,
                    onValueChange = { email.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(
                        fontSize = 20.sp,
                        textAlign = TextAlign.Center,
                        textDirection = TextDirection.Ltr
                    ),
                    label = {
                        Text("ایمیل", style = MaterialTheme.typography.labelMedium)
                    },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Ascii
                    ),
                    singleLine = true,
                    colors = TextFieldDefaults.outlinedTextFieldColors(
                        cursorColor = Constants.PrimaryColor,
                        focusedBorderColor = Constants.PrimaryColor,
                        focusedLabelColor = Constants.PrimaryColor
                    )
                )
            }
        }

        Spacer(Modifier.height(40.dp))

        // takeIf turns a false flag into null, so the elvis branch draws the buttons; when the
        // flag is true, let yields Unit, which is non-null, so only the spinner is drawn.
        loading.value.takeIf { it }?.let {
            CircularProgressIndicator(
                modifier = Modifier.height(100.dp).padding(30.dp),
                color = Constants.PrimaryColor
            )
        } ?: run {
            // Loading is set before the request, so this button leaves the composition at once and
            // cannot be pressed again until a callback clears the flag.
            Button(
                onClick = {
                    loading.value = true
                    primaryClick(otpSent, loading, email, otp, navigator)
                },
                modifier = Modifier.fillMaxWidth().height(50.dp)
            ) {
                // The label follows the step flag, so the same button both requests the code and
                // confirms it.
                Text(
                    text = when (otpSent.value) {
                        true -> "تایید"
                        false -> "ارسال کد تایید"
                    }
                )
            }

            Spacer(Modifier.height(10.dp))
            // Pops before pushing so Login replaces this screen, and going back from Login skips
            // it.
            TextButton(
                onClick = {
                    navigator.pop()
                    navigator.push(Login())
                },
                modifier = Modifier.fillMaxWidth().height(50.dp)
            ) {
                Text(text = "ورود")
            }
        }

    }

    /**
     * Issues one request for either step: verify carries the step flag, so the first call sends
     * the email with the code field's still untouched value, and the second sends the email with
     * the typed code. Every callback clears loading, only onSuccessMsg advances the step, and only
     * onSuccess stores a session.
     */
    fun primaryClick(
        verify: MutableState<Boolean>,
        loading: MutableState<Boolean>,
        email: MutableState<String>,
        otp: MutableState<String>,
        navigator: Navigator
    ) {
        // Inside these lambdas this is the Email screen, so the pop after a session arrives
        // happens only if no other screen was pushed on top while the request ran.
        ApiHelper.emailSignup(email = email.value,
            otp = otp.value,
            verify = verify.value,
            onSuccess = { session ->
                UiState.snack = "\u0648\u0631\u0648\u062f \u0645\u0648\u0641\u0642"
                loading.value = false
                UiState.session.value = session
                if (navigator.lastItem == this) navigator.pop()
            },
            onSuccessMsg = { msg ->
                UiState.snack = msg
                verify.value = true
                loading.value = false
            },
            onError = { errorMsg ->
                UiState.snackError = errorMsg
                loading.value = false
            })
    }
}

/**
 * Supplies the sign-up title and this screen's navigator to BackTopBar.
 */
@Composable
private fun ContentTopBar(navigator: Navigator) {
    BackTopBar("ثبت نام", navigator)
}
