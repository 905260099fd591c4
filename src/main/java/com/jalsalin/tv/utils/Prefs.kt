package com.jalsalin.tv.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class Prefs(
    private val preferences: SharedPreferences,
    private val encryptor: StringEncryptor? = null,
    private val obfuscator: Obfuscator? = null
) {

    companion object {
        @JvmStatic
        val instance: Prefs by lazy { Holder.INSTANCE }

        @SuppressLint("StaticFieldLeak")
        private lateinit var context: Context

        /**
         * Keeps the application context rather than the passed one, so the static field does not
         * hold an activity or service.
         */
        fun init(context: Context) {
            Companion.context = context.applicationContext
        }

        private object Holder {
            val INSTANCE: Prefs
                get() = try {
                    val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                    Prefs(preferences)
                } catch (e: UninitializedPropertyAccessException) {
                    throw IllegalStateException("Prefs has not been initialized")
                }
        }
    }

    /**
     * With an encryptor, the contains check keeps defValue from being passed to decrypt, and
     * stored text is decrypted only when the key exists.
     */
    fun get(key: String, defValue: String? = null): String? = with(obfuscate(key)) {
        if (encryptor != null) {
            var value: String? = defValue
            if (preferences.contains(this))
                value = preferences.getString(this, defValue)?.let { encryptor.decrypt(it) }
            value
        } else {
            preferences.getString(this, defValue)
        }
    }

    fun get(key: String, defValue: Boolean = false) =
        preferences.getBoolean(obfuscate(key), defValue)

    fun get(key: String, defValue: Float = 0f): Float =
        preferences.getFloat(obfuscate(key), defValue)

    fun get(key: String, defValue: Double = 0.0): Double = with(obfuscate(key)) {
        if (preferences.contains(this))
            // Reverses Editor.put for Double: 1.0 was saved as its bit pattern in a Long, and
            // fromBits turns that back into 1.0.
            Double.fromBits(preferences.getLong(this, 0L))
        else
            defValue
    }

    fun get(key: String, defValue: Int = 0): Int = preferences.getInt(obfuscate(key), defValue)

    fun get(key: String, defValue: Long = 0L): Long = preferences.getLong(obfuscate(key), defValue)

    fun get(key: String, defValue: Set<String>? = null): Set<String>? =
        preferences.getStringSet(obfuscate(key), defValue)

    fun save(key: String, value: Boolean) = edit().put(key, value).apply()

    fun save(key: String, value: Float) = edit().put(key, value).apply()

    fun save(key: String, value: Double) = edit().put(key, value).apply()

    fun save(key: String, value: Int) = edit().put(key, value).apply()

    fun save(key: String, value: Long) = edit().put(key, value).apply()

    fun save(key: String, value: Set<String>?) = edit().put(key, value).apply()

    fun save(key: String, value: String) = edit().put(key, value).apply()

    fun remove(key: String) = edit().remove(key).apply()

    operator fun contains(key: String) = preferences.contains(obfuscate(key))

    fun toggle(key: String, defValue: Boolean) = save(key, !get(key, defValue))

    /**
     * Reads through the Int overload, so an absent key counts as 0. With 3 stored and increment 2,
     * it saves and returns 5.
     */
    fun increment(key: String, increment: Int = 1): Int {
        val value = get(key, 0) + increment
        save(key, value)
        return value
    }

    /**
     * Returns true only on the call that first finds the key missing, and records the key so later
     * calls return false.
     */
    fun isFirstTime(key: String): Boolean {
        return if (key in this) false
        else {
            save(key, true)
            true
        }
    }

    fun getAll(): Map<String, *> = preferences.all

    fun clearAll() = preferences.edit().clear().apply()

    fun edit() = Editor(this)

    @SuppressLint("CommitPrefEdits")
    class Editor(private val prefs: Prefs) {

        private val editor: SharedPreferences.Editor = prefs.preferences.edit()

        fun put(key: String, value: String) =
            editor
                .putString(prefs.obfuscate(key), prefs.encrypt(value))
                .let { this }

        fun put(key: String, value: Boolean) =
            editor
                .putBoolean(prefs.obfuscate(key), value)
                .let { this }

        fun put(key: String, value: Float) =
            editor
                .putFloat(prefs.obfuscate(key), value)
                .let { this }

        fun put(key: String, value: Double) =
            editor
                .putLong(prefs.obfuscate(key), value.toRawBits())
                .let { this }

        fun put(key: String, value: Int) =
            editor
                .putInt(prefs.obfuscate(key), value)
                .let { this }

        fun put(key: String, value: Long) =
            editor
                .putLong(prefs.obfuscate(key), value)
                .let { this }

        fun put(key: String, value: Set<String>?) =
            editor
                .putStringSet(prefs.obfuscate(key), value)
                .let { this }

        fun remove(key: String) = editor.remove(prefs.obfuscate(key)).let { this }

        fun apply() = editor.apply()

        fun commit() = editor.commit()
    }

    interface StringEncryptor {
        fun encrypt(plainText: String): String
        fun decrypt(encryptedText: String): String
    }

    interface Obfuscator {
        fun obfuscate(string: String): String
    }

    private fun obfuscate(string: String) = obfuscator?.obfuscate(string) ?: string

    private fun encrypt(string: String) = encryptor?.encrypt(string) ?: string

    private fun decrypt(string: String) = encryptor?.decrypt(string) ?: string
}
