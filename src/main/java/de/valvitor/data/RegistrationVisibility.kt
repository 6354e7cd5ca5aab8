package de.valvitor.data

/**
 * Carries the single showBirthday flag that RegistrationRequest nests as its visibility.
 */
data class RegistrationVisibility(
    val showBirthday: Boolean,
)
