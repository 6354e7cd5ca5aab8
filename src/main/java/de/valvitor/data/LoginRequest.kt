/*
 * Pairs an email with a password to send as one request.
 */
package de.valvitor.data

data class LoginRequest(
    val email: String,
    val password: String,
)
