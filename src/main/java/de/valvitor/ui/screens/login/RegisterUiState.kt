/*
 * Screen state for registration: the form input, a loading flag, and error or success text.
 */
package de.valvitor.ui.screens.login

data class RegisterUiState(
    val form: RegisterFormState = RegisterFormState(),
    val loading: Boolean = false,
    val error: String? = null,
    val message: String? = null,
)
