/*
 * Success flag plus an optional id, which defaults to null when omitted.
 */
package de.valvitor.data

data class ContactResponse(
    val ok: Boolean,
    val id: String? = null,
)
