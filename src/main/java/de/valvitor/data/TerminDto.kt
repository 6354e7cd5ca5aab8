package de.valvitor.data

/**
 * datum is "yyyy-MM-dd"; uhrzeit is "HH:mm" when given.
 */
data class TerminDto(
    val datum: String = "",
    val uhrzeit: String? = null,
    val titel: String = "",
    val beschreibung: String? = null,
    val kategorie: String? = null,
)
