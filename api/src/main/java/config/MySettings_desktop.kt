/*
 * Each accessor builds its settings object once and returns the same instance on later calls; the
 * encrypted one wraps PreferencesSettings over the current user's root Preferences node.
 */
package config

import com.russhwolf.settings.PreferencesSettings
import com.russhwolf.settings.Settings
import java.util.prefs.Preferences
import org.tornetor.EmptySettings
import org.tornetor.EncryptedSettings

private var _encryptedSettings: Settings? = null
private var _rawSettings: Settings? = null

fun getEncryptedSettings(): Settings {
    if (_encryptedSettings == null) {
        val preferences = Preferences.userRoot()
        _encryptedSettings = EncryptedSettings(PreferencesSettings(preferences))
    }
    return _encryptedSettings!!
}

fun getRawSettings(): Settings {
    if (_rawSettings == null) {
        // Created on the first call only and reused afterwards.
        _rawSettings = EmptySettings()
    }
    return _rawSettings!!
}
