/*
 * One gallery image, named by its file name, which is blank when absent.
 */
package de.valvitor.data

data class PublicGalleryImageDto(
    val filename: String = "",
)
