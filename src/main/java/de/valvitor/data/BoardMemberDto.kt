/*
 * Board member contact fields; all default to empty strings except the nullable imageFilename.
 */
package de.valvitor.data

data class BoardMemberDto(
    val vorname: String = "",
    val nachname: String = "",
    val strasse: String = "",
    val plz: String = "",
    val ort: String = "",
    val telefon: String = "",
    val email: String = "",
    val imageFilename: String? = null,
)
