/*
 * Holds a name, an email address and a message as one request.
 */
package de.valvitor.data

data class ContactRequest(
    val name: String,
    val email: String,
    val message: String,
)
