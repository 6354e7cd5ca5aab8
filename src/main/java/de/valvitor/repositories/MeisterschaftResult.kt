package de.valvitor.repositories

/**
 * One placing of a Vereinsmeisterschaft; playerTwo is set for doubles.
 */
data class MeisterschaftResult(
    val year: String,
    val category: String,
    val rank: String,
    val playerOne: String,
    val playerTwo: String,
    val imageOne: String,
    val imageTwo: String,
    val note: String,
)
