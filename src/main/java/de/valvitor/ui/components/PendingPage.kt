/*
 * Draws a placeholder page for a section the app lacks. Its button passes path to openPublicUri,
 * so the website shows the content instead. The inline header appears above PublicPage only when
 * the caller asks for it, and PublicPage's own back navigation is switched off.
 */
package de.valvitor.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import de.valvitor.ui.screens.publicpages.PublicCard
import de.valvitor.ui.screens.publicpages.PublicPage
import de.valvitor.ui.screens.publicpages.openPublicUri
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.primary600

/**
 * A page the app does not have yet: its title, a note, and a button that opens path on the
 * website.
 */
@Composable
fun PendingPage(navController: NavController, title: String, path: String, showInlineNavigation: Boolean) {
    // The context is read here during composition, because the click lambda runs outside
    // composition and openPublicUri needs a context.
    val context = LocalContext.current
    Column {
        if (showInlineNavigation) InlineNavigationHeader(navController)
        PublicPage(navController, showBackNavigation = false, title = title) {
            item {
                PublicCard {
                    Text("Diese Seite gibt es in der App noch nicht. Sie ist auf der Website verfügbar.", color = accent700)
                    Button(
                        onClick = { openPublicUri(context, path) },
                        colors = ButtonDefaults.buttonColors(containerColor = primary600)
                    ) { Text("Auf der Website öffnen") }
                }
            }
        }
    }
}
