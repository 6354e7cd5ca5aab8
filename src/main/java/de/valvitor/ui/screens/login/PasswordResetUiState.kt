/*
 * The reset form's email, progress flag and single outcome text.
 */
package de.valvitor.ui.screens.login

data class PasswordResetUiState(
    val email: String = "",
    val loading: Boolean = false,
    val error: String? = null,
    val message: String? = null,
)
