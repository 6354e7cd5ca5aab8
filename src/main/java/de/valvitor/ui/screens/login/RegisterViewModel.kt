/*
 * Holds the registration screen state in a StateFlow: update swaps in new form input, and submit
 * checks the form locally before sending it through LoginRepository.register on viewModelScope. A
 * failed check only sets an error text and makes no request. On success the whole state resets to
 * defaults, which clears the form, and only a message is kept. On failure the form is kept and an
 * error text is shown.
 */
package de.valvitor.ui.screens.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.RegistrationRequest
import de.valvitor.data.RegistrationVisibility
import de.valvitor.repositories.LoginRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class RegisterViewModel @Inject constructor(
    private val repository: LoginRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(RegisterUiState())
    val state: StateFlow<RegisterUiState> = _state

    fun update(form: RegisterFormState) {
        // Editing the form clears any old error, so a validation or server message disappears as
        // soon as the user types again.
        _state.value = _state.value.copy(form = form, error = null)
    }

    fun submit() {
        val form = _state.value.form
        // Only the first matching check is reported; for example "abc" with a different repeat
        // shows only the length error, because the length check runs before the match check.
        val error = when {
            form.name.isBlank() || form.email.isBlank() ||
                form.birthDate.isBlank() || form.password.isBlank() ->
                "Bitte alle Pflichtfelder ausfüllen."
            // Only the presence of "@" is checked here.
            !form.email.contains("@") ->
                "Bitte eine gültige E-Mail-Adresse eingeben."
            form.password.length < 8 ->
                "Das Passwort muss mindestens 8 Zeichen lang sein."
            form.password != form.passwordRepeat ->
                "Die Passwörter stimmen nicht überein."
            else -> null
        }
        if (error != null) {
            _state.value = _state.value.copy(error = error)
            return
        }

        viewModelScope.launch {
            // The form was read before launch, so edits made while the request runs are not sent.
            _state.value = _state.value.copy(loading = true, error = null, message = null)
            // Text fields are trimmed, except the password; a blank phone is sent as null. A
            // missing message text falls back to a fixed default.
            repository.register(
                RegistrationRequest(
                    name = form.name.trim(),
                    email = form.email.trim(),
                    phone = form.phone.trim().ifBlank { null },
                    password = form.password,
                    birthDate = form.birthDate.trim(),
                    visibility = RegistrationVisibility(showBirthday = form.showBirthday),
                ),
            ).fold(
                onSuccess = {
                    _state.value = RegisterUiState(
                        message = it.message ?: "Registrierung wurde eingereicht.",
                    )
                },
                onFailure = {
                    _state.value = _state.value.copy(
                        loading = false,
                        error = it.message ?: "Registrierung fehlgeschlagen.",
                    )
                },
            )
        }
    }
}
