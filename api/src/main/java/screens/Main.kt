/*
 * Shows the home screen of a VPN client. It first blocks the UI with an overlay until a server
 * session exists, then loads account info, remote key/value settings and crash reports through
 * loadInfo. The layout is a navigation drawer around a Scaffold: the top bar opens the drawer, the
 * bottom bar shows subscription warnings and navigation buttons, and the body shows profile,
 * quota, a connect button and traffic speeds. All of these read and write the shared UiState
 * object, so a change there (session, info, connection state) recomposes the parts that read it.
 * An update dialog is drawn last, driven by version numbers held in multiSettings.
 */
package screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.painterResource
import cafe.adriel.voyager.core.lifecycle.LifecycleEffect
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import api.ApiHelper
import api.requests.models.GetRemoteConfigs
import config.Config
import config.multiSettings
import tornetor.composeapp.generated.resources.Res
import tornetor.composeapp.generated.resources.icon_foreground
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.ConnectionState
import unnamed.Constants
import unnamed.UiState
import utils.BytesHelper
import utils.BytesToString
import utils.SecondsToString
import utils.formatWithSeparator

/**
 * A Voyager Screen whose Content builds the whole page; the private composables below are only
 * called from within it.
 */
class Main : Screen {
    /**
     * Appends a random number to the inherited key, so two Main instances pushed at different
     * times do not share a key in the navigator.
     */
    override val key = super.key + Random.nextDouble(Double.MIN_VALUE, Double.MAX_VALUE).toString()

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // The drawer starts closed; the top bar's menu button opens it through this state and a
        // coroutine scope tied to this composition.
        val drawerState = rememberDrawerState(DrawerValue.Closed)
        val coroutineScope = rememberCoroutineScope()

        // The drawer wraps the Scaffold, so the drawer sheet slides over the top bar and body
        // alike.
        ModalNavigationDrawer(
            modifier = Modifier,
            drawerState = drawerState,
            drawerContent = {
                Drawer(drawerState)
            }
        ) {
            // In this lambda `this` is the Main instance, since the drawer content has no
            // receiver, so the bottom bar calls this screen's SelectedServer.
            Scaffold(
                topBar = { ContentTopBar(coroutineScope, drawerState) },
                bottomBar = { ContentBottomBar(this) },
                content = { paddingValues ->
                    MainScaffoldContent(paddingValues)
                }
            )
        }
        // Drawn after the drawer, so while it is visible it covers the whole page, drawer
        // included.
        MainOverlay()
        // Drawn last, so the update dialog sits above even the session overlay.
        UpdateDialog()
    }

    // Evaluating the default argument asks for the WARP account, once, from this composition.
    @Composable
    private fun MainOverlay(ignore: Unit = ApiHelper.createWarpAccount()) {
        // Both flags are remembered here and passed into startSession, whose callbacks set them;
        // changing them recomposes the overlay's spinner or error text.
        val sessionStarting = remember { mutableStateOf(false) }
        val sessionError = remember { mutableStateOf(false) }

        // Keyed on this screen, so the same lambda survives recomposition. Without a session, and
        // with no start in flight or failed before, it opens one; in every other case it calls
        // loadInfo, for example when returning to this screen with a session already stored.
        val onStarted: () -> Unit = remember(this) {
            {
                if (UiState.session.value.id == 0 && !sessionStarting.value && !sessionError.value) {
                    startSession(sessionStarting, sessionError)
                } else {
                    loadInfo()
                }
            }
        }

        // Voyager calls onStarted when the screen starts; no cleanup is needed on disposal.
        LifecycleEffect(onStarted = onStarted, onDisposed = {})
        // A non-zero session id means a session exists, so the overlay draws nothing and the page
        // below becomes usable.
        if (UiState.session.value.id != 0) return
        // The clickable with an empty handler takes every tap, so nothing beneath the overlay can
        // be pressed while it shows.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth()
                .clickable(enabled = true, onClick = {})
                .background(color = MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(Res.drawable.icon_foreground),
                    contentDescription = "Sample",
                    modifier = Modifier
                        .width(120.dp)
                        .height(120.dp)
                )
                // Shown only while startSession is waiting for the fingerprint or the server
                // reply.
                if (sessionStarting.value) {
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .width(30.dp)
                                .height(30.dp)
                        )
                        Text(
                            text = "در حال اتصال به سرور",
                            modifier = Modifier.padding(20.dp),
                            color = MaterialTheme.colorScheme.onBackground
                        )
                    }
                }
                // The error and retry button show only after a failed attempt that is no longer
                // running; retry goes straight to startSession.
                if (!sessionStarting.value && sessionError.value) {
                    Text(
                        text = "خطا در اتصال به سرور",
                        modifier = Modifier.padding(20.dp),
                        color = MaterialTheme.colorScheme.error
                    )
                    Button(onClick = {
                        startSession(sessionStarting, sessionError)
                    }) { OverlayRetryLabel() }
                }
            }
        }
    }

    /**
     * Asks the platform bridge for a device fingerprint, then requests a new session with it and
     * the platform name. On success it clears both flags, stores the session in UiState (which
     * removes the overlay) and calls loadInfo; on failure it prints the error and sets the error
     * flag for the retry button.
     */
    private fun startSession(
        sessionStarting: MutableState<Boolean>,
        sessionError: MutableState<Boolean>
    ) {
        // Set before the asynchronous calls, so a second onStarted during the wait takes the
        // loadInfo branch instead of opening another session.
        sessionStarting.value = true
        UiState.mmBridge.deviceFingerprint { fingerprint ->
            ApiHelper.newSession(fingerprint, UiState.mmBridge.platform(), { session ->
                sessionStarting.value = false
                sessionError.value = false
                UiState.session.value = session
                loadInfo()
            }, {
                println("session error: $it")
                sessionStarting.value = false
                sessionError.value = true
            })
        }
    }

    /**
     * Sends three requests that use the current session token: account info into UiState.info,
     * remote settings into multiSettings, and stored crashes. Their callbacks are independent, so
     * info and settings may arrive in any order.
     */
    fun loadInfo() {
        ApiHelper.getInfo(UiState.session.value.token, { info ->
            UiState.info.value = info
        }, {
            // A failed info request only prints; UiState.info keeps its previous value.
            println("info error: $it")
        })
        // With a session in place, the server's key/values are stored for the drawer links and the
        // update dialog, and the tunnel's crash reports are sent, once a run.
        GetRemoteConfigs(UiState.session.value.token, { configs ->
            configs.forEach { multiSettings.putString(it.key, it.value) }
        }, {
            // A failed settings request leaves earlier stored values in place.
            println("remote configs error: $it")
        })
        // The flag is set before sending, so later calls in the same run skip this part even when
        // the send fails or there are no crashes.
        if (UiState.crashesSent) return
        UiState.crashesSent = true
        val crashes = UiState.mmBridge.getCrashes()
        if (crashes.isNotEmpty()) ApiHelper.sendCrashes(crashes, { println("crashes: $it") }, { println("crashes error: $it") })
    }

    /**
     * Reads the link settings each time the drawer composes, with empty strings when a key is
     * absent; values stored by GetRemoteConfigs show up on the next composition.
     */
    @Composable
    private fun Drawer(drawer: DrawerState) {
        val navigator = LocalNavigator.currentOrThrow
        val coroutineScope = rememberCoroutineScope()
        val androidUrl = multiSettings.getString("androidUrl", "")
        val windowsUrl = multiSettings.getString("windowsUrl", "")
        val telegramUrl = multiSettings.getString("telegram", "")
        val instagramUrl = multiSettings.getString("instagram", "")
        val supportUrl = multiSettings.getString("support", "")

        ModalDrawerSheet(
            modifier = Modifier
                .width(240.dp)
                .fillMaxHeight()
        ) {
            // DrawerContent returns a function that is called with the sheet's ColumnScope; note
            // that the Windows link is passed before the Android link, unlike the read order
            // above.
            DrawerContent(
                windowsUrl,
                androidUrl,
                telegramUrl,
                instagramUrl,
                supportUrl,
                coroutineScope,
                navigator,
                drawer
            )(this)
        }
    }

    /**
     * Bottom bar content: an optional warning line, then buttons that push the packages, wallet
     * and server-list screens onto the navigator.
     */
    @Composable
    fun SelectedServer() {
        val navigator = LocalNavigator.currentOrThrow
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A server warning takes priority over the expired message. For example, Warning empty
            // and RemainingTraffic 0 with FreeUse true shows the longer slow-speed message; with
            // FreeUse false it shows the short one.
            if (UiState.info.value.Warning.isNotEmpty()) {
                Text(
                    text = UiState.info.value.Warning,
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            } else if (UiState.info.value.RemainingTraffic == 0L) {
                if (UiState.info.value.FreeUse) {
                    Text(
                        text = "اشتراک شما به پایان رسیده است. اما همچنان می توانید از تمام سرور ها با سرعت پایین تر استفاده کنید، یا اشتراک جدید خریداری کنید.",
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                } else {
                    Text(
                        text = "اشتراک شما به پایان رسیده است.",
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The two buttons are spread to the row's ends by SpaceBetween.
                Button(
                    shape = RoundedCornerShape(10.dp),
                    modifier = Modifier
                        .height(50.dp)
                        .shadow(0.dp),
                    onClick = {
                        navigator.push(Packages())
                    }
                ) { SelectedServerPackagesLabel() }
                Button(
                    shape = RoundedCornerShape(10.dp),
                    modifier = Modifier
                        .height(50.dp)
                        .shadow(0.dp),
                    onClick = {
                        navigator.push(Deposit())
                    }
                ) { SelectedServerDepositLabel() }
            }
            Spacer(modifier = Modifier.height(10.dp))
            // Its label reads UiState, so it changes when a server is picked or the fastest option
            // is chosen.
            Button(
                shape = RoundedCornerShape(10.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .shadow(0.dp),
                onClick = {
                    navigator.push(ServersList())
                }
            ) { SelectedServerListLabel() }
        }
    }

    /**
     * Full-width, padded column with left-aligned children, shared by the download and upload
     * panels.
     */
    @Composable
    private fun AlignedColumn(
        content: @Composable () -> Unit,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            content()
        }
    }

    /**
     * Forces left-to-right layout so the arrow and figures keep their order when the app runs
     * right-to-left.
     */
    @Composable
    fun Download() {
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            DownloadContent()
        }
    }

    @Composable
    fun Upload() {
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            UploadContent()
        }
    }

    /**
     * Card wrapper so the profile and status blocks share the same rounded look.
     */
    @Composable
    fun Profile() {
        Card(
            shape = RoundedCornerShape(10.dp),
        ) {
            ProfileContent()
        }
    }

    @Composable
    fun Status() {
        Card(
            shape = RoundedCornerShape(10.dp),
        ) {
            StatusContent()
        }
    }

    /**
     * Draws a 240dp faint radial glow with a button whose kind and label follow
     * UiState.connectionState.
     */
    @Composable
    fun ConnectionButton() {
        Box(
            modifier = Modifier
                .width(240.dp)
                .height(240.dp)
                .background(
                    alpha = 0.05f, brush = Brush.radialGradient(
                        colors = listOf(
                            MaterialTheme.colorScheme.primary,
                            MaterialTheme.colorScheme.primary,
                            MaterialTheme.colorScheme.primary,
                            MaterialTheme.colorScheme.primary,
                            Color.Transparent
                        )
                    )
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The 180dp spinner shows only during Connecting and Disconnecting, around the 170dp
            // button.
            if (UiState.connectionState == ConnectionState.Connecting || UiState.connectionState == ConnectionState.Disconnecting) CircularProgressIndicator(
                modifier = Modifier.height(180.dp).width(180.dp),
                color = Constants.PrimaryColor,
                strokeWidth = 7.dp
            )
            // A 180dp circle (radius 90) filled with the success color behind the 170dp button
            // (radius 85) leaves a 5dp colored ring, since (180 - 170) / 2 = 5.
            if (UiState.connectionState == ConnectionState.Connected) Surface(
                modifier = Modifier.height(180.dp).width(180.dp),
                shape = RoundedCornerShape(90.dp),
            ) { ConnectedSurfaceContent() }
            // This `if` pairs with the `else` below: when connected the button only stops the VPN;
            // in every other state the tonal button is shown.
            if (UiState.connectionState == ConnectionState.Connected) Button(
                onClick = {
                    UiState.mmBridge.stopVpn()
                },
                modifier = Modifier
                    .height(170.dp)
                    .width(170.dp),
                shape = RoundedCornerShape(85.dp),
            ) {
                Text(
                    text = connectionStateText(UiState.connectionState),
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 20.sp,
                )
            } else {
                FilledTonalButton(
                    onClick = {
                        if (UiState.connectionState != ConnectionState.Disconnected) return@FilledTonalButton
                        if (UiState.info.value.RemainingTraffic == 0L && !UiState.info.value.FreeUse) {
                            UiState.snackError = "اشتراک شما به پایان رسیده است."
                        } else {
                            // Setting Connecting before the server lookup makes the guard above
                            // ignore repeated taps while it runs.
                            UiState.onStateChange(ConnectionState.Connecting)
                            if (UiState.fastestServerSelected.value) {
                                // Looks up a server for the account tier; when none is found the
                                // state returns to Disconnected so the button works again.
                                ApiHelper.findBestServer(true, UiState.info.value.Tier) {
                                    if (it != null) {
                                        // The ad-blocking choices are copied onto the server
                                        // object right before it is handed to startVpn, so the
                                        // current Config values apply to each connection.
                                        it.BlockAds = Config.blockAds
                                        it.BlockIrAds = Config.blockIrAds
                                        UiState.mmBridge.startVpn(it, UiState.session.value.token)
                                    } else {
                                        UiState.onStateChange(ConnectionState.Disconnected)
                                    }
                                }
                            } else {
                                // The selected server object from UiState is changed in place, so
                                // the stored selection keeps these flags too.
                                val selectedServer = UiState.selectedServer.value
                                selectedServer.BlockAds = Config.blockAds
                                selectedServer.BlockIrAds = Config.blockIrAds
                                UiState.mmBridge.startVpn(
                                    selectedServer,
                                    UiState.session.value.token
                                )
                            }
                        }
                    },
                    modifier = Modifier
                        .height(170.dp)
                        .width(170.dp),
                    shape = RoundedCornerShape(85.dp),
                ) {
                    Text(
                        text = connectionStateText(UiState.connectionState),
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 20.sp
                    )
                }
            }
        }
    }

    /**
     * The `when` has no else branch, so a new ConnectionState value will not compile until it gets
     * a label here.
     */
    private fun connectionStateText(connectionState: ConnectionState): String {
        return when (connectionState) {
            ConnectionState.Connected -> "متصل شد"
            ConnectionState.Connecting -> "در حال اتصال"
            ConnectionState.Disconnecting -> "قطع اتصال"
            ConnectionState.Disconnected -> "اتصال"
        }
    }

    /**
     * Defaults read the version settings on each call, so values stored by GetRemoteConfigs take
     * effect on a later recomposition. With a version of 10, softUpdate 12 and hardUpdate 11 show
     * the dialog with no close button; hardUpdate 9 adds the close button.
     */
    @Composable
    fun UpdateDialog(
        softUpdate: Int = multiSettings.getInt("SoftUpdateVersion", 0),
        hardUpdate: Int = multiSettings.getInt("HardUpdateVersion", 0),
        updateUrl: String? = multiSettings.getString("UpdateUrl", "")
    ) {
        // The dialog stays hidden once closed, or while the soft value is below Constants.Version.
        // With the default of 0, when the setting is missing, it never shows.
        if (UiState.updateDialogClosed || Constants.Version > softUpdate) return
        // The outer box holds the scrim and the card, centered.
        Box(
            modifier = Modifier.fillMaxHeight().fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            // A half-transparent scrim surface drawn below the card.
            Surface(
                modifier = Modifier.fillMaxHeight().fillMaxWidth().alpha(0.5f),
                color = MaterialTheme.colorScheme.scrim
            ) { UpdateDialogScrim() }
            Box(
                modifier = Modifier.padding(30.dp),
                contentAlignment = Alignment.TopStart
            ) { Card { UpdateCardContent(hardUpdate, updateUrl) } }
        }
    }

    /**
     * The menu button runs openDrawer inside coroutineScope.launch, so the click handler returns
     * at once while the drawer opens.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun ContentTopBar(coroutineScope: CoroutineScope, drawerState: DrawerState) {
        TopAppBar(
            title = {},
            navigationIcon = {
                IconButton(onClick = { coroutineScope.launch { openDrawer(drawerState) } }) {
                    Icon(Icons.Default.Menu, contentDescription = "menu")
                }
            }
        )
    }

    /**
     * Takes the screen as a parameter because it is called from a lambda in Content.
     */
    @Composable
    private fun ContentBottomBar(screen: Main) {
        screen.SelectedServer()
    }

    /**
     * Body of the Scaffold, padded by the Scaffold's insets so it sits between the top and bottom
     * bars.
     */
    @Composable
    private fun MainScaffoldContent(paddingValues: PaddingValues) {
        Column(
            modifier = Modifier.padding(paddingValues).fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                Profile()
                Status()
            }
            ConnectionButton()
            // Weight 1f on each box splits the row into equal halves for download and upload.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Box(modifier = Modifier.weight(1f)) { Download() }
                Box(modifier = Modifier.weight(1f)) { Upload() }
            }
        }
    }

    @Composable
    private fun OverlayRetryLabel() {
        Text("تلاش مجدد")
    }

    @Composable
    private fun SelectedServerPackagesLabel() {
        Text("خرید اشتراک")
    }

    @Composable
    private fun SelectedServerDepositLabel() {
        Text("کیف پول")
    }

    @Composable
    private fun SelectedServerListLabel() {
        // Shows the fastest-server label when that option is on, otherwise the selected server's
        // name.
        Text(if (UiState.fastestServerSelected.value) "سریع ترین سرور" else UiState.selectedServer.value.name)
    }

    @Composable
    private fun DownloadContent() {
        AlignedColumn {
            // Speed is converted from the byte count in UiState, with the total transferred below
            // it.
            Text("↓ " + BytesHelper.bytesToSpeed(UiState.downSpeed.toDouble()), fontWeight = FontWeight.Bold)
            Text(BytesHelper.bytesToSize(UiState.totalDown.toDouble()), fontSize = 12.sp)
        }
    }

    @Composable
    private fun UploadContent() {
        AlignedColumn {
            Text("↑ " + BytesHelper.bytesToSpeed(UiState.upSpeed.toDouble()), fontWeight = FontWeight.Bold)
            Text(BytesHelper.bytesToSize(UiState.totalUp.toDouble()), fontSize = 12.sp)
        }
    }

    @Composable
    private fun ProfileContent() {
        val session = UiState.session.value
        Column(modifier = Modifier.padding(12.dp)) {
            // Falls back to the session name when email is null.
            Text(session.email ?: session.name, fontWeight = FontWeight.Bold)
            // The wallet number is turned into a string and split into groups with commas.
            Text("کیف پول: " + UiState.info.value.Wallet.toString().formatWithSeparator(','))
        }
    }

    @Composable
    private fun StatusContent() {
        Column(modifier = Modifier.padding(12.dp)) {
            // Remaining traffic and seconds come from the last info response and are formatted for
            // display.
            Text("حجم: " + BytesToString(UiState.info.value.RemainingTraffic))
            Text("زمان: " + SecondsToString(UiState.info.value.RemainingSeconds))
        }
    }

    @Composable
    private fun ConnectedSurfaceContent() {
        // Fills the connected circle with the success color; the Surface's round shape clips it
        // into the ring.
        Box(modifier = Modifier.fillMaxSize().background(Constants.SuccessColor))
    }

    /**
     * Draws nothing; the scrim's color comes from the Surface around it.
     */
    @Composable
    private fun UpdateDialogScrim() {
    }

    @Composable
    private fun UpdateCardContent(hardUpdate: Int, updateUrl: String?) {
        Column(modifier = Modifier.padding(20.dp)) {
            Text("نسخه جدید برنامه منتشر شده است.", style = MaterialTheme.typography.titleMedium)
            Spacer(modifier = Modifier.height(16.dp))
            Row {
                // A null URL is passed as an empty string to the platform bridge.
                Button(onClick = { UiState.mmBridge.openLink(updateUrl ?: "") }) { Text("به روز رسانی") }
                // A hard update (Constants.Version or more) can't be put off.
                if (hardUpdate < Constants.Version) TextButton(onClick = { UiState.updateDialogClosed = true }) { Text("بستن") }
            }
        }
    }
}
