/*
 * Typed reads and writes over the shared object from getEncryptedSettings; every value is stored
 * as text, so ints and booleans round-trip through their string form.
 */
package config

class MySettings {
    fun getString(name: String, def: String): String {
        return getEncryptedSettings().getString(name, def)
    }

    fun getInt(name: String, def: Int): Int {
        // Throws NumberFormatException if the stored text is not an integer, for example "abc".
        return getEncryptedSettings().getString(name, def.toString()).toInt()
    }

    fun getBoolean(name: String, def: Boolean): Boolean {
        // toBoolean gives true only for "true" in any letter case, so any other stored text reads
        // as false.
        return getEncryptedSettings().getString(name, def.toString()).toBoolean()
    }

    fun putString(name: String, value: String) {
        getEncryptedSettings().putString(name, value)
    }

    fun putInt(name: String, value: Int) {
        getEncryptedSettings().putString(name, value.toString())
    }

    fun putBoolean(name: String, value: Boolean) {
        getEncryptedSettings().putString(name, value.toString())
    }
}
