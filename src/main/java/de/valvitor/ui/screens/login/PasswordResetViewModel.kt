/*
 * Sends a password reset request for the email entered in the form and exposes the outcome as
 * PasswordResetUiState. setEmail clears any earlier error, and submit checks the email before
 * calling the repository.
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
class PasswordResetViewModel @Inject constructor(
    private val repository: LoginRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(PasswordResetUiState())
    val state: StateFlow<PasswordResetUiState> = _state

    fun setEmail(value: String) {
        _state.value = _state.value.copy(email = value, error = null)
    }

    fun submit() {
        // Only the trimmed value is sent. The stored field keeps what the user typed.
        val email = _state.value.email.trim()
        // Only checks for an "@"; "a@" passes, "abc" fails.
        if (!email.contains("@")) {
            _state.value = _state.value.copy(error = "Bitte eine gültige E-Mail-Adresse eingeben.")
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null, message = null)
            repository.resetPassword(email)
                .onSuccess { response ->
                    _state.value = PasswordResetUiState(message = response.message ?: "Anfrage wurde gesendet.")
                }
                .onFailure {
                    _state.value = _state.value.copy(loading = false, error = "Anfrage konnte nicht gesendet werden.")
                }
        }
    }
}
