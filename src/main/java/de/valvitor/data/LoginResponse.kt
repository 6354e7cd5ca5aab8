package de.valvitor.data

/**
 * A response without a token counts as a failed login.
 */
data class LoginResponse(
    val token: String? = null,
    val user: AuthUserDto? = null,
)
