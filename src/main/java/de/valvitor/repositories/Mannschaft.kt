package de.valvitor.repositories

/**
 * One row of the mannschaften CSV. mannschaft is the team's name, e.g. "Erwachsene 1"; a blank
 * informationenLink means the team has no league table.
 */
data class Mannschaft(
    val mannschaft: String,
    val sportart: String,
    val altersklasse: String,
    val spielsystem: String,
    val liga: String,
    val status: String,
    val anmerkung: String,
    val trainer: List<String>,
    val trainGruppen: String,
    val saison: String,
    val informationenLink: String = "",
) {
    /** Route part: "Erwachsene 1" gives "erwachsene-1". */
    val slug: String get() = mannschaft.lowercase().replace(' ', '-')
}
