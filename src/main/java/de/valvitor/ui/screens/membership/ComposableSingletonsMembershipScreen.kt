/*
 * Holds fixed German UI fragments for the membership screen as composable lambdas: button labels,
 * an info list item about the club statutes, and a yearly fee summary. Each lambda's receiver
 * scope limits where it can be placed, so button labels fit a row-based content slot and the info
 * item fits a lazy list.
 */
package de.valvitor.ui.screens.membership

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary600

internal object ComposableSingletonsMembershipScreen {
    /**
     * Declared as var, so code with access can swap the lambda at runtime; the RowScope receiver
     * matches the content slot of Material3 buttons.
     */
    var startseiteButtonContent: @Composable RowScope.() -> Unit = {
        Text("<  Startseite", color = primary600, fontWeight = FontWeight.SemiBold)
    }

    /**
     * Passes a heading string and a longer explanatory text to InfoCard.
     */
    var satzungInfoItem: @Composable LazyItemScope.() -> Unit = {
        InfoCard("Vereinssatzung", "Unsere aktuelle Vereinssatzung und der Mitgliedsantrag stehen auf der Website als PDF bereit.")
    }

    var openPdfButtonContent: @Composable RowScope.() -> Unit = {
        Text("Erstelltes PDF öffnen")
    }

    var contactButtonContent: @Composable RowScope.() -> Unit = {
        Text("Jetzt Kontakt aufnehmen")
    }

    var feeOverview: @Composable () -> Unit = {
        Column(modifier = Modifier.fillMaxWidth().padding(13.dp), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
            Text("Jährlicher Mitgliedsbeitrag", color = accent900, fontWeight = FontWeight.SemiBold)
            // The amounts are literal text, so changing fees means editing this string.
            Text("120 EUR Erwachsene  |  72 EUR Jugendliche  |  30 EUR passive Mitglieder", color = accent700)
        }
    }
}
