package de.valvitor.repositories

/**
 * One row of spielsysteme.csv.
 */
data class Spielsystem(
    val key: String,
    val name: String,
    val teamSize: String,
    val description: String,
    val category: String,
    val gameCount: String,
    val sequence: String,
    val features: String,
)
