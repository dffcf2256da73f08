/*
 * Implements Settings as a store that keeps nothing. Every put, remove and clear is dropped, keys
 * stays empty and size stays zero, so readers always see the state of a store that was never
 * written.
 */
package org.tornetor

import com.russhwolf.settings.Settings

/**
 * The legacy plain store: the desktop never had one, so it holds nothing and keeps nothing.
 */
class EmptySettings : Settings {
    /**
     * Fixed at construction; no put ever adds to it.
     */
    override val keys: Set<String> = emptySet()
    override val size: Int = 0
    override fun clear() {}
    override fun remove(key: String) {}
    override fun hasKey(key: String): Boolean = false
    override fun putInt(key: String, value: Int) {}
    /**
     * Every typed getter returns its defaultValue, the same result a real store gives for a key
     * never written.
     */
    override fun getInt(key: String, defaultValue: Int): Int = defaultValue
    /**
     * The OrNull getters always return null, which matches hasKey being false for every key.
     */
    override fun getIntOrNull(key: String): Int? = null
    override fun putLong(key: String, value: Long) {}
    override fun getLong(key: String, defaultValue: Long): Long = defaultValue
    override fun getLongOrNull(key: String): Long? = null
    override fun putString(key: String, value: String) {}
    override fun getString(key: String, defaultValue: String): String = defaultValue
    override fun getStringOrNull(key: String): String? = null
    override fun putFloat(key: String, value: Float) {}
    override fun getFloat(key: String, defaultValue: Float): Float = defaultValue
    override fun getFloatOrNull(key: String): Float? = null
    override fun putDouble(key: String, value: Double) {}
    override fun getDouble(key: String, defaultValue: Double): Double = defaultValue
    override fun getDoubleOrNull(key: String): Double? = null
    override fun putBoolean(key: String, value: Boolean) {}
    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = defaultValue
    override fun getBooleanOrNull(key: String): Boolean? = null
}
