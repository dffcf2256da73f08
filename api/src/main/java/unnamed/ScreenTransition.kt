/*
 * Voyager navigator content that animates screen changes with a scale transition.
 */
package unnamed

import androidx.compose.runtime.Composable

import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.transitions.ScaleTransition

internal val screenTransition: @Composable (Navigator) -> Unit = { navigator ->
    ScaleTransition(navigator)
}
