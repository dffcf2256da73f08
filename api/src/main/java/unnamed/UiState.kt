/*
 * Holds app-wide UI state in one object: private Compose states exposed through plain properties,
 * plus settings states that init() creates and persists to Config. Composables that read these
 * properties recompose when bridge callbacks write them. init() must run from a composable before
 * any callback arrives, because it assigns scope (used by statistic) and info (written by
 * onEvent). mmBridge must be set before init() runs. The BridgeCallback overrides carry speeds,
 * errors, connection state and events from the bridge into these states.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow

import api.ApiHelper
import api.requests.models.Info
import api.requests.models.Session
import api.requests.models.User

import config.Config
import config.Server

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

@Serializable
object UiState : BridgeCallback {
    /**
     * Starts as User(0, "") until something assigns user.
     */
    private val userState = mutableStateOf(User(0, ""))
    /**
     * Assigned by init() from rememberCoroutineScope, so it lives only as long as the composition
     * that called init().
     */
    lateinit var scope: CoroutineScope
    /**
     * These lateinit states are assigned only inside init(). Reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var theme: MutableState<Config.Theme>
    lateinit var fastestServerSelected: MutableState<Boolean>
    lateinit var freeServerSelected: MutableState<Boolean>
    lateinit var selectedServer: MutableState<Server>
    lateinit var session: MutableState<Session>
    lateinit var info: MutableState<Info>
    private val snackState = mutableStateOf("")
    private val snackErrorState = mutableStateOf("")
    private val upSpeedState = mutableStateOf(0L)
    private val downSpeedState = mutableStateOf(0L)
    private val totalUpState = mutableStateOf(0L)
    private val totalDownState = mutableStateOf(0L)
    private val updateDialogClosedState = mutableStateOf(false)
    private val connectionStateState = mutableStateOf(ConnectionState.Disconnected)
    lateinit var mmBridge: MmBridge
    /**
     * A plain var, not a Compose state, so changing it never triggers recomposition.
     */
    var crashesSent = false

    /**
     * Each property below reads or writes its backing state's value. This lets composables that
     * read it be tracked and recomposed on change.
     */
    var user: User
        get() = userState.value
        set(value) {
            userState.value = value
        }

    var snack: String
        get() = snackState.value
        set(value) {
            snackState.value = value
        }

    var snackError: String
        get() = snackErrorState.value
        set(value) {
            snackErrorState.value = value
        }

    var upSpeed: Long
        get() = upSpeedState.value
        set(value) {
            upSpeedState.value = value
        }

    var downSpeed: Long
        get() = downSpeedState.value
        set(value) {
            downSpeedState.value = value
        }

    var totalUp: Long
        get() = totalUpState.value
        set(value) {
            totalUpState.value = value
        }

    var totalDown: Long
        get() = totalDownState.value
        set(value) {
            totalDownState.value = value
        }

    var updateDialogClosed: Boolean
        get() = updateDialogClosedState.value
        set(value) {
            updateDialogClosedState.value = value
        }

    var connectionState: ConnectionState
        get() = connectionStateState.value
        set(value) {
            connectionStateState.value = value
        }

    // Each state is seeded from Config and written back to Config whenever it changes.
    @Composable
    fun init() {
        scope = rememberCoroutineScope()
        // mmBridge must be assigned before init() is called; this registers the object to receive
        // the bridge callbacks below, once a bridge, not on each recomposition.
        remember(mmBridge) { mmBridge.init(this) }
        theme = remember { mutableStateOf(Config.theme) }
        // snapshotFlow emits the current value first, so each setting is written back once with
        // its own value at startup. Each collector is remembered, so launched once.
        remember { snapshotFlow { theme.value }
            .onEach { Config.theme = it }.launchIn(scope) }
        fastestServerSelected = remember { mutableStateOf(Config.fastestServer) }
        remember { snapshotFlow { fastestServerSelected.value }
            .onEach { Config.fastestServer = it }.launchIn(scope) }
        freeServerSelected = remember { mutableStateOf(Config.freeServer) }
        remember { snapshotFlow { freeServerSelected.value }
            .onEach { Config.freeServer = it }.launchIn(scope) }
        selectedServer = remember { mutableStateOf(Config.selectedServer) }
        // Only the server's Id is persisted, not the whole Server object.
        remember { snapshotFlow { selectedServer.value }
            .onEach { Config.selectedServerId = it.Id }.launchIn(scope) }
        session = remember { mutableStateOf(Config.session) }
        remember { snapshotFlow { session.value }
            .onEach { Config.session = it }.launchIn(scope) }
        info = remember { mutableStateOf(Config.info) }
        remember { snapshotFlow { info.value }
            .onEach { Config.info = it }.launchIn(scope) }
    }

    override fun statistic(up: Long, down: Long, totalUp: Long, totalDown: Long) {
        // All four values are assigned inside one coroutine on the composition's scope, not on the
        // calling thread. This fails if init() has not yet set scope.
        scope.launch {
            upSpeed = up
            downSpeed = down
            // The name is qualified because the parameters totalUp and totalDown shadow these
            // properties. Unqualified, the assignment would target a parameter and not compile.
            UiState.totalUp = totalUp
            UiState.totalDown = totalDown
        }
    }

    override fun error(err: String) {
        // Written directly on the caller's thread, unlike statistic.
        snackError = err
    }

    override fun onStateChange(state: ConnectionState) {
        connectionState = state
    }

    override fun onEvent(event: String, content: String) {
        // Only the "info" event is handled; any other event name is ignored. Its content is JSON
        // decoded into Info, and malformed content throws from decodeFromString. Assigning
        // info.value also makes the collector in init() save the new Info to Config.
        when (event) {
            "info" -> {
                info.value = ApiHelper.json.decodeFromString<Info>(content)
            }
        }
    }
}
