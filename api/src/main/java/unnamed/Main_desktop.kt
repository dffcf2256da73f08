/*
 * Composable entry point that renders App with the supplied platform bridge.
 */
package unnamed

import androidx.compose.runtime.Composable

@Composable
fun MainView(bridge: MmBridge) {
    App(bridge)

}
