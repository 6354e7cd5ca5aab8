/*
 * Success flag plus optional message, returned by register and password reset.
 */
package de.valvitor.data

data class AuthMessageResponse(
    val success: Boolean = false,
    val message: String? = null,
)
