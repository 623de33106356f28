/*
 * Keeps the session's three strings in one encrypted preferences file. Each getter reads the file
 * again, so a value written by a setter is visible at once, while apply() writes it to disk in the
 * background.
 */
package ch.jalnoro.go2get.data.net

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * [TokenStore] in EncryptedSharedPreferences, whose keys and values are encrypted with a master
 * key held by the Android keystore.
 */
class EncryptedTokenStore(context: Context) : TokenStore {
    /**
     * Created in the constructor, so making the master key and opening the file happen at
     * construction, and a failure there throws from the constructor.
     */
    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        FILE_NAME,
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    override val token: String? get() = prefs.getString(KEY_TOKEN, null)
    override val userId: String? get() = prefs.getString(KEY_USER_ID, null)
    override val displayName: String? get() = prefs.getString(KEY_DISPLAY_NAME, null)

    override fun setToken(token: String) = put(KEY_TOKEN, token)
    override fun setUserId(userId: String) = put(KEY_USER_ID, userId)
    override fun setDisplayName(displayName: String) = put(KEY_DISPLAY_NAME, displayName)

    /**
     * clear() removes every key in the file, not only the three named here.
     */
    override fun clear() = prefs.edit().clear().apply()

    /**
     * Each setter applies its own edit, so storing the token, user id and name is three separate
     * writes.
     */
    private fun put(key: String, value: String) = prefs.edit().putString(key, value).apply()

    /**
     * Renaming any of these would leave existing sessions unreadable, and getters would return
     * null as if signed out.
     */
    private companion object {
        const val FILE_NAME = "go2get_session"
        const val KEY_TOKEN = "token"
        const val KEY_USER_ID = "user_id"
        const val KEY_DISPLAY_NAME = "display_name"
    }
}
