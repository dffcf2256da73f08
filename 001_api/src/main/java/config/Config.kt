package config

import tornetor.composeapp.generated.resources.Res
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.jetbrains.compose.resources.ExperimentalResourceApi

@OptIn(ExperimentalResourceApi::class)
suspend fun readTextResource(path: String): String {
    return Res.readBytes(path).decodeToString()
}

internal val json = Json {
    ignoreUnknownKeys = true
}

val multiSettings = MySettings()
suspend fun initSettings() {
    // Move values from the legacy plain settings into the encrypted store
    if (rawSettings.getString("initiated", "") == "true") {
        encryptedSettings.putString("session", rawSettings.getString("session", ""))
        encryptedSettings.putString("warpAccount", rawSettings.getString("warpAccount", ""))
        encryptedSettings.putString("info", rawSettings.getString("info", ""))
        // Clearing also drops "initiated", so this migration runs only once.
        rawSettings.clear()
    }
    val configs = json.decodeFromString<Map<String, String>>(readTextResource("files/config.json"))
    // Throws if "version" is missing or is not an integer.
    val version = configs["version"]!!.toInt()
    var s = "version: ${version}: ${multiSettings.getInt("version", 0)} ${multiSettings.getString("servers-list", "[]")}"
    println(s)

    // Reseeds only when the bundled version is newer than the stored one.
    if (version <= multiSettings.getInt("version", 0)) return
    multiSettings.putString("bridges" , readTextResource("files/bridges.json"))
    multiSettings.putString("middles" , readTextResource("files/middles.json"))
    multiSettings.putString("exits" , readTextResource("files/exits.json"))
    // This also stores "version", so the same bundle returns early on the next launch.
    for (c in configs) {
        multiSettings.putString(c.key, c.value)
    }
}
