package de.valvitor.data

/**
 * Only zusatz may be null.
 */
data class TrainerDto(
    val name: String = "",
    val lizenz: String = "",
    val schwerpunkt: String = "",
    val zusatz: String? = null,
)
