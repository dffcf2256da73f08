/*
 * Wraps another Settings by delegation; only strings are transformed on write and reversed on
 * read, while every other type passes straight through.
 */
package org.tornetor

import com.russhwolf.settings.Settings

/**
 * Keeps its values in the given store as Obfuscation writes them.
 */
class EncryptedSettings(private val settings: Settings) : Settings by settings {
    override fun putString(key: String, value: String) = settings.putString(key, Obfuscation.obfuscate(value))

    /**
     * Goes through getStringOrNull, so an absent key yields defaultValue untransformed.
     */
    override fun getString(key: String, defaultValue: String): String = getStringOrNull(key) ?: defaultValue

    override fun getStringOrNull(key: String): String? = settings.getStringOrNull(key)?.let { Obfuscation.deobfuscate(it) }
}
