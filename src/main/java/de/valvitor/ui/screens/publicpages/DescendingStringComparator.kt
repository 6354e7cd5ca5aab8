package de.valvitor.ui.screens.publicpages

/** Orders strings in descending order. */
internal class DescendingStringComparator<T> : Comparator<T> {
    /**
     * Swapping the arguments reverses the order, so "B" comes before "A".
     */
    override fun compare(a: T, b: T): Int = compareValues(b as String, a as String)
}
