/*
 * Holds the navigation menu's inputs and derives visibility flags from the plain role names.
 */
package de.valvitor.ui.navigation

import de.valvitor.repositories.Mannschaft

data class NavigationUiState(
    val teams: List<Mannschaft> = emptyList(),
    val hasGalleryImages: Boolean = false,
    val loggedIn: Boolean = false,
    val roles: Set<String> = emptySet()
) {
    val isAdmin: Boolean get() = roles.contains("admin")
    val canAccessNewsletter: Boolean
        get() = roles.any { it == "admin" || it == "vorstand" || it == "newsletter" }
    val canAccessContactRequests: Boolean
        get() = roles.any { it == "admin" || it == "vorstand" || it == "trainer" }
    /**
     * Roles alone can show the gallery: roles {"newsletter"} with hasGalleryImages false still
     * gives true.
     */
    val showGallery: Boolean
        get() = hasGalleryImages || canAccessNewsletter
}
