package de.valvitor.data

/**
 * telefon, bic and bank are null when left blank.
 */
data class MembershipRequest(
    val vorname: String,
    val nachname: String,
    val strasse: String,
    val plz: String,
    val ort: String,
    val geburtsdatum: String,
    val email: String,
    val telefon: String?,
    val art: String,
    val lastschrift: Boolean,
    val kontoinhaber: String,
    val iban: String,
    val bic: String?,
    val bank: String?,
    val datenschutz: Boolean,
    val satzung: Boolean,
)
