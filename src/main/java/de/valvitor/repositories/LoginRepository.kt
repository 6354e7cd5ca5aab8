/*
 * Wraps the authentication API calls so that each returns a Result, failing with a German
 * user-facing message on a non-success HTTP response or an empty body. Login stores the returned
 * token in the shared AuthRepository. Logout clears that token, and so does a status check that
 * reports the user as not logged in. Status skips the network entirely when no token is held.
 */
package de.valvitor.repositories

import de.valvitor.data.ApiService
import de.valvitor.data.AuthMessageResponse
import de.valvitor.data.AuthStatusResponse
import de.valvitor.data.LoginRequest
import de.valvitor.data.LoginResponse
import de.valvitor.data.RegistrationRequest
import de.valvitor.data.ResetPasswordRequest
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LoginRepository @Inject constructor(
    private val api: ApiService,
    private val authRepository: AuthRepository
) {

    suspend fun login(email: String, password: String): Result<LoginResponse> = runCatching {
        val res = api.login(LoginRequest(email.trim(), password))
        if (!res.isSuccessful) error("Anmeldung fehlgeschlagen. Bitte prüfen Sie Ihre Zugangsdaten.")
        val body = res.body() ?: error("Leere Antwort")
        // A null or blank token counts as a failure, so the token is stored only after a non-empty
        // value arrives.
        val newToken = body.token.takeIf { !it.isNullOrBlank() } ?: error("Der Server hat kein Zugriffstoken geliefert.")
        authRepository.token = newToken
        body
    }

    suspend fun logout(): Result<Unit> = runCatching {
        // The local token is cleared even if the server call fails.
        try {
            api.logout()
        } finally {
            authRepository.token = null
        }
    }

    suspend fun status(): Result<AuthStatusResponse> = runCatching {
        val currentToken = authRepository.token
        if (currentToken.isNullOrBlank()) {
            AuthStatusResponse()
        } else {
            val res = api.authStatus()
            if (!res.isSuccessful) error("Status konnte nicht geprüft werden.")
            // A successful response with no body falls back to the same default used when no token
            // is held.
            val body = res.body() ?: AuthStatusResponse()
            // Dropping a token the server no longer accepts makes later status calls return
            // locally without a request.
            if (!body.isLoggedIn) authRepository.token = null
            body
        }
    }

    suspend fun resetPassword(email: String): Result<AuthMessageResponse> = runCatching {
        val res = api.resetPassword(ResetPasswordRequest(email.trim()))
        if (!res.isSuccessful) error("Anfrage konnte nicht gesendet werden.")
        res.body() ?: error("Leere Antwort")
    }

    /**
     * Unlike login and password reset, the request is passed through without trimming any field.
     */
    suspend fun register(request: RegistrationRequest): Result<AuthMessageResponse> = runCatching {
        val res = api.register(request)
        if (!res.isSuccessful) error("Registrierung fehlgeschlagen.")
        res.body() ?: error("Leere Antwort")
    }
}
