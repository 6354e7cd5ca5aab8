package de.valvitor.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import de.valvitor.ui.screens.contact.ContactScreen
import de.valvitor.ui.screens.gallery.GalleryScreen

/**
 * Each lambda receives the back-stack entry but ignores it, since neither screen takes arguments.
 */
internal object ComposableSingletonsNavGraph {
  internal val `lambda$-719886287`: @Composable (NavBackStackEntry) -> Unit = {
    GalleryScreen()
  }

  internal val `lambda$1011700852`: @Composable (NavBackStackEntry) -> Unit = {
    ContactScreen()
  }
}
