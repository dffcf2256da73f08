package screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.vectorResource

import api.ApiHelper

import cafe.adriel.voyager.core.lifecycle.LifecycleEffect
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import config.Config
import config.Server

import tornetor.composeapp.generated.resources.Res
import tornetor.composeapp.generated.resources.forward
import tornetor.composeapp.generated.resources.languages
import tornetor.composeapp.generated.resources.panding
import tornetor.composeapp.generated.resources.refresh

import kotlin.random.Random

import unnamed.UiState

/**
 * Voyager screen that lists the configured servers with their measured ping and lets the user pick
 * one server, the fastest-server option or the free-server option, all stored in UiState.
 */
class ServersList : Screen {
    /**
     * Appends a random double to the default key, so two instances of this screen are very
     * unlikely to share a key.
     */
    override val key: String
        = super.key + Random.nextDouble(Double.MIN_VALUE, Double.MAX_VALUE)

    /**
     * Builds the screen state, fills the list and starts a ping round when the screen starts, then
     * draws a top bar with a back button, a refresh button and a scrolling column of rows.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {

        // Snapshot state, so the column shows the servers that the start effect appends. Entries
        // stay index-aligned with pings, so pings[i] always belongs to servers[i].
        val servers = remember {
            mutableStateListOf<MutableState<Server>>()
        }

        // A plain list rather than snapshot state: only its MutableState elements are observed, so
        // a row recomposes when its own ping value changes.
        val pings = remember {
            arrayListOf<MutableState<Long>>()
        }

        // True while a ping round is running; pingServers uses it to ignore repeated requests, and
        // the floating button uses it to pick its icon.
        val pinging = remember {
            mutableStateOf(false)
        }

        // Smallest positive ping of the current round; pingServers resets it to 100000 before each
        // round, and pingColor treats that value as no result yet.
        val min = remember {
            mutableStateOf(0L)
        }
        // Largest positive ping of the current round; pingServers resets it to 0, which pingColor
        // also treats as no result yet.
        val max = remember {
            mutableStateOf(100000L)
        }

        // Each configured server is appended with ping -1, which the row hides because it only
        // shows values above 0; the first round starts once the lists are filled, so every index
        // is already present.
        LifecycleEffect(
            onStarted = {

                for (server in Config.servers) {
                    servers.add(mutableStateOf(server))
                    pings.add(mutableStateOf(-1L))
                }

                pingServers(pings, pinging, servers, min, max)
            },

            onDisposed = {
            }
        )

        // Used by the back button to pop this screen off the stack.
        val navigator = LocalNavigator.currentOrThrow
        
        val stateVertical = rememberScrollState()

        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            "لیست سرور ها",
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = {
                            navigator.pop()
                        }) {
                            // The forward icon is turned 180 degrees to serve as the back arrow.
                            Icon(
                                modifier = Modifier.rotate(180f),
                                imageVector = vectorResource(Res.drawable.forward),
                                contentDescription = ""
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.onSecondary,
                    )
                )
            },
            floatingActionButton = {
                FloatingActionButton(
                    onClick = {
                        pingServers(
                            pings, pinging, servers, min, max
                        )
                    }
                ) {
                    // Shows the pending icon while a round is running; taps during that time reach
                    // pingServers but it returns at once.
                    if (pinging.value) {
                        Icon(
                            imageVector = vectorResource(Res.drawable.panding),
                            contentDescription = ""
                        )
                    } else {
                        Icon(
                            imageVector = vectorResource(Res.drawable.refresh),
                            contentDescription = ""
                        )
                    }
                }
            },
            content = {
                Column(
                    Modifier
                        .background(MaterialTheme.colorScheme.onSecondary)
                        .padding(it)
                        .fillMaxSize()
                        .padding(16.dp)
                        .verticalScroll(stateVertical)
                ) {
                    // The two automatic choices always sit above the per-server rows.
                    ListItem(headlineContent = { FastestServer() })
                    ListItem(headlineContent = { FreeServer() })
                    // indexOf recovers the row's position so that it can fetch the ping at the
                    // same index, which depends on both lists being appended together.
                    for (server in servers) {
                        ListItem(
                            headlineContent = {
                                Server(
                                    pings.elementAt(servers.indexOf(server)),
                                    server.value,
                                    min,
                                    max
                                )
                            }
                        )
                    }
                }
            }
        )
    }


    /**
     * Starts one ping round over every server whose Tier is at most the user's Tier and returns
     * immediately; results arrive through ApiHelper.ping callbacks. Example: user Tier 1 and
     * servers with Tiers 0, 1 and 2 give started = 2, so only the first two rows are pinged and
     * the third keeps whatever value it had.
     */
    private fun pingServers(
        pings: ArrayList<MutableState<Long>>,
        pinging: MutableState<Boolean>,
        servers: List<MutableState<Server>>,
        min: MutableState<Long>,
        max: MutableState<Long>
    ) {
        if (pinging.value) {
            return
        }

        // Sentinel pair: min starts above and max below any expected result, so the first positive
        // ping sets both.
        min.value = 100000L
        max.value = 0L

        pinging.value = true
        // Captured by the callbacks: started counts requests sent, pinged counts answers received.
        var pinged = 0
        var started = 0
        for (i in servers.indices) {
            if (servers.elementAt(i).value.Tier <= UiState.info.value.Tier) {
                started += 1
                // 0 marks the request as pending; the row shows nothing until a positive value
                // arrives.
                pings.elementAt(i).value = 0
                ApiHelper.ping(servers.elementAt(i).value) {
                    println("pong: $i:${it}")
                    pings.elementAt(i).value = it
                    ++pinged
                    // Only positive results widen the range. Example: answers of 120 and 80 leave
                    // min = 80 and max = 120, while a 0 or negative answer is stored but not
                    // counted.
                    if (it > 0 && it < min.value) {
                        min.value = it
                    }
                    if (it > 0 && it > max.value) {
                        max.value = it
                    }

                    // The flag clears when the number of answers equals the number of requests
                    // started.
                    if (pinged == started) {
                        pinging.value = false
                    }
                }
            }
        }

        // Nothing was pinged, so no callback will clear the flag
        if (started == 0) {
            pinging.value = false
        }
    }

    /**
     * One row per server. Tapping selects the server only if its Tier does not exceed the user's
     * Tier, and selecting it turns both automatic options off.
     */
    @OptIn(InternalResourceApi::class)
    @Composable
    fun Server(
        ping: MutableState<Long>,
        server: Server,
        min: MutableState<Long>,
        max: MutableState<Long>
    ) {
        // A server counts as selected only while the fastest- and free-server options are off and
        // its id matches the selected server.
        Row(
            Modifier
                .fillMaxWidth()
                .selectable(
                    selected = !UiState.fastestServerSelected.value && !UiState.freeServerSelected.value && UiState.selectedServer.value.Id == server.Id,
                    onClick = {
                        if (server.Tier > UiState.info.value.Tier) {
                            // Locked servers ignore taps; their radio button is also shown
                            // disabled.
                            return@selectable
                        }

                        UiState.fastestServerSelected.value = false
                        UiState.freeServerSelected.value = false

                        UiState.selectedServer.value = server
                    },
                    role = Role.RadioButton
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Flag image picked by the server's country code
            val painter = painterResource(
                DrawableResource(
                    "drawable:flage:instagram",
                    setOf(
                        ResourceItem(
                            emptySet(),
                            "composeResources/tornetor.composeapp.generated.resources/drawable/flags/" + server.country + ".png",
                            -1L,
                            -1L
                        )
                    )
                )
            )
            // The 40 dp box with 10 dp padding leaves 20 dp for the flag itself.
            Image(
                modifier = Modifier
                    .width(40.dp)
                    .height(40.dp)
                    .padding(10.dp),
                painter = painter,
                contentDescription = ""
            )



            Text(
                text = server.name,
                modifier = Modifier.padding(12.dp),
                style = MaterialTheme.typography.bodyLarge
            )

            // Takes the free width, pushing the ping and the radio button to the row's end.
            Spacer(Modifier.weight(1f))

            // Hides -1, meaning never pinged, and 0, meaning pending or a non-positive answer.
            if (ping.value > 0) {
                // Both texts get the same color computed from this server's ping.
                Text(" ms ", fontSize = 14.sp, color = pingColor(ping, min, max))
                Text(ping.value.toString(), fontSize = 14.sp, color = pingColor(ping, min, max))
            }

            // onClick is null so that taps are handled only by the row's selectable modifier,
            // which applies the Tier check.
            RadioButton(
                selected = !UiState.fastestServerSelected.value && !UiState.freeServerSelected.value && UiState.selectedServer.value.Id == server.Id,
                onClick = null,
                modifier = Modifier.padding(10.dp),
                enabled = UiState.info.value.Tier >= server.Tier
            )
        }
    }

    /**
     * Maps a ping to a color from green for the round's minimum to the theme's error color for its
     * maximum. Example: min 50, max 250 and ping 100 give fraction (100 − 50) / 200 = 0.25, a
     * quarter of the way toward the error color.
     */
    @Composable
    private fun pingColor(
        ping: MutableState<Long>,
        min: MutableState<Long>,
        max: MutableState<Long>
    ): Color {
        // Also the fallback color for every case that cannot be interpolated.
        val minColor = Color(0, 135, 0)
        val maxColor = MaterialTheme.colorScheme.error

        // Still at the sentinel values, so the round has produced no positive result yet.
        if (min.value == 100000L || max.value == 0L) {
            return minColor
        }

        // With a single positive result min equals max, and the range would be zero.
        if (min.value >= max.value) {
            return minColor; // Avoid divide by zero
        }

        // Position of the ping between min and max
        val fraction =
            (ping.value.toFloat() - min.value.toFloat()) / (max.value.toFloat() - min.value.toFloat())

        // Fractions outside [0, 1] are not interpolated
        if (fraction < 0f || fraction > 1f) {
            return minColor; // Out of bounds, revert to minColor
        }

        // Interpolate color based on the fraction
        return Color(
            red = minColor.red + (maxColor.red - minColor.red) * fraction,
            green = minColor.green + (maxColor.green - minColor.green) * fraction,
            blue = minColor.blue + (maxColor.blue - minColor.blue) * fraction
        );
    }

    /**
     * Row for the automatic fastest-server choice. Selecting it turns the free-server choice off.
     */
    @Composable
    fun FastestServer() {
        // Tapping sets the fastest flag and clears the free flag; UiState.selectedServer stays
        // unchanged, but server rows show it as unselected while a flag is on.
        Row(
            Modifier
                .fillMaxWidth()
                .selectable(
                    selected = UiState.fastestServerSelected.value,
                    onClick = {
                        UiState.fastestServerSelected.value = true
                        UiState.freeServerSelected.value = false
                    },
                    role = Role.RadioButton
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Reuses the languages drawable as a generic icon, tinted to match the theme.
            val painter = painterResource(Res.drawable.languages)
            Image(
                painter = painter,
                contentDescription = "",
                modifier = Modifier
                    .width(40.dp)
                    .height(40.dp)
                    .padding(10.dp),
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSecondaryContainer)
            )



            Text(
                text = "سریع ترین سرور",
                modifier = Modifier.padding(12.dp),
                style = MaterialTheme.typography.bodyLarge
            )

            Spacer(Modifier.weight(1f))
            // Disabled, so it only reflects the state; the row's selectable modifier handles taps.
            RadioButton(
                selected = UiState.fastestServerSelected.value,
                onClick = null,
                modifier = Modifier.padding(10.dp),
                enabled = false
            )
        }
    }

    /**
     * Row for the free-server choice, the mirror of FastestServer: tapping sets the free flag and
     * clears the fastest flag, without a Tier check.
     */
    @Composable
    private fun FreeServer() {
        Row(
            Modifier
                .fillMaxWidth()
                .selectable(
                    selected = UiState.freeServerSelected.value,
                    onClick = {
                        UiState.fastestServerSelected.value = false
                        UiState.freeServerSelected.value = true
                    },
                    role = Role.RadioButton
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Same tinted icon as the fastest-server row.
            val painter = painterResource(Res.drawable.languages)
            Image(
                painter = painter,
                contentDescription = "",
                modifier = Modifier
                    .width(40.dp)
                    .height(40.dp)
                    .padding(10.dp),
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSecondaryContainer)
            )



            Text(
                text = "سرور رایگان",
                modifier = Modifier.padding(12.dp),
                style = MaterialTheme.typography.bodyLarge
            )

            Spacer(Modifier.weight(1f))
            // Disabled for the same reason as in FastestServer; selection happens through the row.
            RadioButton(
                selected = UiState.freeServerSelected.value,
                onClick = null,
                modifier = Modifier.padding(10.dp),
                enabled = false
            )
        }
    }
}
