/*
 * Carries only the email address that a password reset is asked for.
 */
package de.valvitor.data

data class ResetPasswordRequest(
    val email: String,
)
