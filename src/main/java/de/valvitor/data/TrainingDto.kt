/*
 * Holds a training location with its list of times, both defaulted when absent.
 */
package de.valvitor.data

data class TrainingDto(
    val ort: TrainingOrtDto = TrainingOrtDto(),
    val zeiten: List<TrainingTimeDto> = emptyList(),
)
