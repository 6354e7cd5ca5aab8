package de.valvitor.ui.screens.spielplan

/** Which games the Spielplan shows: league games, cup games or all. */
enum class Wettbewerb(val label: String) {
    Punktrunde("Punktrunde"),
    Pokal("Pokal"),
    Alle("Alle"),
}
