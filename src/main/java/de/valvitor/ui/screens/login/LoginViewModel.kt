/*
 * Drives the login screen through a single LoginUiState held in a StateFlow that the UI observes.
 * On creation it asks the repository for the current session status and clears the restoring flag
 * either way. Field setters copy the state, login validates the snapshot and then sends it to the
 * repository, and logout replaces the whole state.
 */
package de.valvitor.ui.screens.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.repositories.LoginRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val repository: LoginRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state

    /**
     * Runs once per ViewModel. Until this finishes, restoring stays true. A failed status check
     * leaves loggedIn false and only ends restoring.
     */
    init {
        viewModelScope.launch {
            repository.status()
                .onSuccess { status ->
                    _state.value = _state.value.copy(
                        restoring = false,
                        loggedIn = status.isLoggedIn,
                        userName = status.user?.name ?: status.user?.email,
                        roles = status.roles.ifEmpty { status.user?.roles.orEmpty() },
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(restoring = false)
                }
        }
    }

    fun setEmail(value: String) {
        _state.value = _state.value.copy(email = value)
    }

    fun setPassword(value: String) {
        _state.value = _state.value.copy(password = value)
    }

    fun login() {
        // The success and failure states are both built from this snapshot, not from whatever the
        // state holds when the request ends.
        val snapshot = _state.value
        // A blank value, including whitespace only, stops here without a request or a loading
        // state.
        if (snapshot.email.isBlank() || snapshot.password.isBlank()) {
            _state.value = snapshot.copy(error = "Bitte E-Mail-Adresse und Passwort eingeben.")
            return
        }
        viewModelScope.launch {
            _state.value = snapshot.copy(loading = true, error = null, message = null)
            repository.login(snapshot.email, snapshot.password)
                .onSuccess { response ->
                    _state.value = snapshot.copy(
                        loading = false,
                        restoring = false,
                        loggedIn = true,
                        password = "",
                        userName = response.user?.name ?: response.user?.email,
                        roles = response.user?.roles.orEmpty(),
                        message = "Anmeldung erfolgreich.",
                    )
                }
                .onFailure { throwable ->
                    _state.value = snapshot.copy(
                        loading = false,
                        error = throwable.message ?: "Anmeldung fehlgeschlagen.",
                    )
                }
        }
    }

    /**
     * Resets every field, including email, roles and loggedIn, once the repository call returns.
     */
    fun logout() {
        viewModelScope.launch {
            repository.logout()
            _state.value = LoginUiState(restoring = false, message = "Sie wurden abgemeldet.")
        }
    }
}
