package config

class MySettings {
    fun getString(name: String, def: String): String {
        return getEncryptedSettings().getString(name, def)
    }

    fun getInt(name: String, def: Int): Int {
        // Stored as text; a non-integer value makes toInt throw NumberFormatException.
        return getEncryptedSettings().getString(name, def.toString()).toInt()
    }

    fun getBoolean(name: String, def: Boolean): Boolean {
        // Any stored text other than "true", in any case, reads as false.
        return getEncryptedSettings().getString(name, def.toString()).toBoolean()
    }

    fun putString(name: String, def: String) {
        getEncryptedSettings().putString(name, def)
    }

    fun putInt(name: String, def: Int) {
        getEncryptedSettings().putString(name, def.toString())
    }

    fun putBoolean(name: String, def: Boolean) {
        getEncryptedSettings().putString(name, def.toString())
    }
}
