/*
 * Wraps the list of TerminDto entries, which is empty when the field is absent.
 */
package de.valvitor.data

data class TermineResponse(
    val termine: List<TerminDto> = emptyList(),
)
