/*
 * Holds one training slot; every field has a default, so it can be built with no arguments.
 */
package de.valvitor.data

data class TrainingTimeDto(
    val id: String = "",
    val tag: Int = 0,
    val von: String = "",
    val bis: String = "",
    val gruppe: String = "",
    val info: String? = null
)
