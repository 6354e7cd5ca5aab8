package de.valvitor.repositories

/**
 * uri is the FileProvider content URI of the downloaded PDF.
 */
data class MembershipDocument(
    val message: String,
    val uri: String,
)
