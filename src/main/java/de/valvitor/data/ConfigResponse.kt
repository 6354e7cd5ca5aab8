/*
 * Site configuration; each part defaults empty, so construction needs no arguments.
 */
package de.valvitor.data

data class ConfigResponse(
    val training: TrainingDto = TrainingDto(),
    val trainer: List<TrainerDto> = emptyList(),
    val vorstand: VorstandDto = VorstandDto(),
    val seiten: SeitenDto = SeitenDto(),
)
