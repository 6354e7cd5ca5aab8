/*
 * Groups the three lists that HomeRepository loads in one call.
 */
package de.valvitor.repositories

import de.valvitor.data.NewsDto
import de.valvitor.data.SpielDto
import de.valvitor.data.TerminDto

data class HomeData(
    val termine: List<TerminDto>,
    val spiele: List<SpielDto>,
    val news: List<NewsDto>
)
