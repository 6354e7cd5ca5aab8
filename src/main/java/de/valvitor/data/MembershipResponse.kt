package de.valvitor.data

/**
 * downloadUrl points at the generated PDF when success is true.
 */
data class MembershipResponse(
    val success: Boolean = false,
    val message: String? = null,
    val downloadUrl: String? = null,
)
