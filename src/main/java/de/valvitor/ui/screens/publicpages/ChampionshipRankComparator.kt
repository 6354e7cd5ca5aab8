package de.valvitor.ui.screens.publicpages

import de.valvitor.repositories.MeisterschaftResult

/** Sorts results by their numeric rank; results without a numeric rank come last. */
internal class ChampionshipRankComparator : Comparator<MeisterschaftResult> {
    override fun compare(a: MeisterschaftResult, b: MeisterschaftResult): Int {
        // A rank that is not a number, such as "-", becomes Int.MAX_VALUE, so "3" sorts before
        // "-".
        val ra = a.rank.toIntOrNull() ?: Int.MAX_VALUE
        val rb = b.rank.toIntOrNull() ?: Int.MAX_VALUE
        return compareValues(ra, rb)
    }
}
