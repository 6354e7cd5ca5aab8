/*
 * Holds the Satzung text and a PDF address, both blank when absent.
 */
package de.valvitor.data

data class SatzungDto(
    val content: String = "",
    val pdfUrl: String = "",
)
