/*
 * Holds a training place's name and postal address, each blank by default.
 */
package de.valvitor.data

data class TrainingOrtDto(
    val name: String = "",
    val strasse: String = "",
    val plz: String = "",
    val ort: String = "",
)
