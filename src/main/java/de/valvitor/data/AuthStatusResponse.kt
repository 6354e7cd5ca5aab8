/*
 * Auth status reply; its defaults describe a logged-out user without roles.
 */
package de.valvitor.data

data class AuthStatusResponse(
    val isLoggedIn: Boolean = false,
    val user: AuthUserDto? = null,
    val roles: List<String> = emptyList(),
    val role: String? = null,
)
