package de.valvitor.data

/**
 * phone is null when left blank.
 */
data class RegistrationRequest(
    val name: String,
    val email: String,
    val phone: String?,
    val password: String,
    val birthDate: String,
    val visibility: RegistrationVisibility,
)
