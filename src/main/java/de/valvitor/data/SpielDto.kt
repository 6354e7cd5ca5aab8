package de.valvitor.data

/**
 * termin is "dd.MM.yyyy HH:mm"; the scores stay blank until the game is played.
 */
data class SpielDto(
    val termin: String = "",
    val heimMannschaft: String = "",
    val gastMannschaft: String = "",
    val heimAltersklasse: String = "",
    val gastAltersklasse: String = "",
    val spieleHeim: String = "",
    val spieleGast: String = "",
    val runde: String? = null,
    val altersklasse: String = "",
    val staffel: String = "",
    val liga: String = "",
)
