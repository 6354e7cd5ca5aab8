/*
 * Holds one immutable login screen snapshot; restoring starts true until the stored session check
 * finishes.
 */
package de.valvitor.ui.screens.login

data class LoginUiState(
    val email: String = "",
    val password: String = "",
    val loading: Boolean = false,
    val restoring: Boolean = true,
    val loggedIn: Boolean = false,
    val userName: String? = null,
    val roles: List<String> = emptyList(),
    val error: String? = null,
    val message: String? = null,
)
