package de.valvitor.ui.screens.publicpages

import de.valvitor.repositories.MeisterschaftResult

/** Sorts results by their numeric rank; results without a numeric rank come last. */
internal class ChampionshipRankComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // A rank that is not a number, such as "-", becomes Int.MAX_VALUE, so "3" sorts before
        // "-".
        val ra = (a as MeisterschaftResult).rank.toIntOrNull() ?: Int.MAX_VALUE
        val rb = (b as MeisterschaftResult).rank.toIntOrNull() ?: Int.MAX_VALUE
        return compareValues(ra, rb)
    }
}
