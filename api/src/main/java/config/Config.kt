/*
 * Loads bundled resource files and keeps the app's settings. initSettings first moves legacy plain
 * values into the encrypted store. When the bundled config version is newer than the stored one,
 * it then reseeds the relay lists and config keys. Config exposes typed properties that read and
 * write multiSettings directly, decoding JSON on every read. Until initSettings has seeded the
 * stored lists, the list getters return empty lists from their "[]" defaults.
 */
package config

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import api.requests.models.Info
import api.requests.models.Session
import tornetor.composeapp.generated.resources.Res
import kotlinx.serialization.encodeToString
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.jetbrains.compose.resources.ExperimentalResourceApi

/**
 * Reads the whole resource as bytes and decodes them as UTF-8 text.
 */
@OptIn(ExperimentalResourceApi::class)
suspend fun readTextResource(path: String): String {
    return Res.readBytes(path).decodeToString()
}

/**
 * Unknown keys are skipped, so stored or bundled JSON with extra fields still decodes into
 * Session, Info and Server.
 */
internal val json = Json {
    ignoreUnknownKeys = true
}

val multiSettings = MySettings()
/**
 * Both are getters, so each access calls its factory again, unlike multiSettings, which is created
 * once.
 */
val encryptedSettings get() = getEncryptedSettings()
val rawSettings get() = getRawSettings()

suspend fun initSettings() {
    // Move values from the legacy plain settings into the encrypted store
    if (rawSettings.getString("initiated", "") == "true") {
        encryptedSettings.putString("session", rawSettings.getString("session", ""))
        encryptedSettings.putString("warpAccount", rawSettings.getString("warpAccount", ""))
        encryptedSettings.putString("info", rawSettings.getString("info", ""))
        // Clearing also drops "initiated", so this migration runs only once.
        rawSettings.clear()
    }
    // config.json must be a flat JSON object of string values.
    val configs = json.decodeFromString<Map<String, String>>(readTextResource("files/config.json"))
    // Throws if "version" is missing or is not an integer.
    val version = configs["version"]!!.toInt()
    println("version: ${version}: ${multiSettings.getInt("version", 0)} ${multiSettings.getString("servers-list", "[]")}")

    // Reseeds only when the bundled version is newer than the stored one.
    if (version <= multiSettings.getInt("version", 0)) return
    // The lists are stored as raw JSON text and are only decoded when the Config getters read
    // them.
    multiSettings.putString("bridges" , readTextResource("files/bridges.json"))
    multiSettings.putString("middles" , readTextResource("files/middles.json"))
    multiSettings.putString("exits" , readTextResource("files/exits.json"))
    // This also stores "version", so the same bundle returns early on the next launch.
    for (c in configs) {
        multiSettings.putString(c.key, c.value)
    }
}

object Config {
    enum class Theme { System, Dark, Light }

    /**
     * Theme.valueOf throws if the stored name matches no constant.
     */
    var theme: Theme
        get() = Theme.valueOf(getString("theme", Theme.System.name))
        set(value) = multiSettings.putString("theme", value.name)

    var fastestServer: Boolean
        get() = multiSettings.getBoolean("fastestServer", true)
        set(value) = multiSettings.putBoolean("fastestServer", value)

    var freeServer: Boolean
        get() = multiSettings.getBoolean("freeServer", false)
        set(value) = multiSettings.putBoolean("freeServer", value)

    /**
     * An empty or stale id makes selectedServer fall back to the first server, or to Server() when
     * the list is empty.
     */
    var selectedServerId: String
        get() = getString("selectedServer", "")
        set(value) = multiSettings.putString("selectedServer", value)

    // The stored server, or the first one when none is stored yet.
    val selectedServer: Server
        get() = servers.let { all -> all.firstOrNull { it.Id == selectedServerId } ?: all.firstOrNull() } ?: Server()

    // Session(0) means that no session has been created yet.
    var session: Session
        get() = json.decodeFromString(getString("session", "").ifEmpty { "{\"id\":0}" })
        set(value) = multiSettings.putString("session", json.encodeToString(value))

    /**
     * An empty stored value decodes as "{}", which gives an Info built from its defaults.
     */
    var info: Info
        get() = json.decodeFromString(getString("info", "").ifEmpty { "{}" })
        set(value) = multiSettings.putString("info", json.encodeToString(value))

    /**
     * Held only in memory and never stored, so it is false again on each launch.
     */
    var forceReload = false

    var blockAds: Boolean
        get() = multiSettings.getBoolean("blockAds", true)
        set(value) = multiSettings.putBoolean("blockAds", value)

    var blockIrAds: Boolean
        get() = multiSettings.getBoolean("blockIrAds", false)
        set(value) = multiSettings.putBoolean("blockIrAds", value)

    /**
     * Each access decodes the stored text anew, so a caller that uses a list many times should
     * read it once.
     */
    val servers: List<Server> get() = json.decodeFromString(getString("servers-list", "[]"))
    val bridges: List<String> get() = json.decodeFromString(getString("bridges", "[]"))
    val middles: List<String> get() = json.decodeFromString(getString("middles", "[]"))
    val exits: List<String> get() = json.decodeFromString(getString("exits", "[]"))
    val signatures: List<String> get() = json.decodeFromString(getString("signatures", "[]"))

    /**
     * Decodes the stored info on each call.
     */
    fun isDebug(): Boolean = info.Debug

    fun getString(name: String, def: String): String = multiSettings.getString(name, def)

    // A state of the setting; each change of it is stored.
    @Composable
    fun getStringState(name: String, def: String): MutableState<String> {
        // Keyed by name, so passing a different name creates a fresh state loaded from storage.
        val state = remember(name) { mutableStateOf(getString(name, def)) }
        // snapshotFlow emits the current value first, so the starting value is written back once.
        // Collection stops when the composable leaves the composition.
        LaunchedEffect(state) { snapshotFlow { state.value }.collect { multiSettings.putString(name, it) } }
        return state
    }
}
