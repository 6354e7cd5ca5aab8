/*
 * Keeps the auth token in encrypted shared preferences under one fixed key. The store is opened
 * lazily, so the first read or write of token creates the master key and the store. Assigning null
 * deletes the entry.
 */
package de.valvitor.repositories

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AuthRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context
) : AuthRepository {

    private val tokenKey = "auth_token"

    /**
     * Built once, on first use, with an AES-256-GCM master key; both preference keys and values
     * are encrypted.
     */
    private val preferences: SharedPreferences by lazy {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        EncryptedSharedPreferences.create(
            context,
            "valvitor_auth",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    override var token: String?
        get() = preferences.getString(tokenKey, null)
        set(value) {
            preferences.edit().apply {
                // The inner apply is Kotlin's scope function. The trailing apply commits the edit,
                // updating memory at once and writing to disk in the background.
                if (value == null) remove(tokenKey) else putString(tokenKey, value)
            }.apply()
        }
}
