package de.valvitor.ui.screens.membership

/**
 * The membership form as typed; art is "aktiv" or "passiv".
 */
data class MembershipFormState(
    val vorname: String = "",
    val nachname: String = "",
    val strasse: String = "",
    val plz: String = "",
    val ort: String = "",
    val geburtsdatum: String = "",
    val email: String = "",
    val telefon: String = "",
    val art: String = "aktiv",
    val lastschrift: Boolean = false,
    val kontoinhaber: String = "",
    val iban: String = "",
    val bic: String = "",
    val bank: String = "",
    val datenschutz: Boolean = false,
    val satzung: Boolean = false,
)
