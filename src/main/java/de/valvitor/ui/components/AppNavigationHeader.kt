/*
 * Draws the app's top navigation bar in Jetpack Compose, either as a compact row of five fixed
 * links or as a wide menu with main links and a context submenu. The chosen route comes in as a
 * string and is compared with Destinations routes to decide what is highlighted, while every click
 * only hands a route string to the caller's onNavigate. In the wide form, menuSection maps the
 * current route to a MenuSection, and submenu turns that section plus the NavigationUiState flags
 * and team list into MenuTarget entries. InlineNavigationHeader wires the bar to a NavController
 * and always uses the compact form.
 */
package de.valvitor.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import de.valvitor.R
import de.valvitor.ui.navigation.Destinations
import de.valvitor.ui.navigation.NavigationUiState
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary600
import de.valvitor.ui.theme.primary900

/**
 * Picks the layout by webTabletNavigation, which defaults to false, so callers that pass only a
 * route and a callback get the compact bar. The navigationState is read only by the wide form.
 */
@Composable
fun AppNavigationHeader(
    selectedRoute: String?,
    onNavigate: (String) -> Unit,
    webTabletNavigation: Boolean = false,
    navigationState: NavigationUiState = NavigationUiState()
) {
    // The gradient runs accent900, primary900, accent900, so both edges share a color. The
    // Column's 8.dp spacing also separates the two rows that the wide form emits.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.horizontalGradient(
                    listOf(
                        accent900,
                        primary900,
                        accent900
                    )
                )
            )
            .padding(horizontal = 18.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        if (webTabletNavigation) {
            WebTabletNavigation(selectedRoute, onNavigate, navigationState)
        } else {
            CompactNavigation(selectedRoute, onNavigate)
        }
    }
}

/**
 * The compact bar has no section logic: a link is highlighted only when its route equals
 * selectedRoute exactly, so a subpage such as Spielsysteme highlights none of the five links.
 */
@Composable
private fun CompactNavigation(
    selectedRoute: String?,
    onNavigate: (String) -> Unit
) {
    BrandRow(onLogin = { onNavigate(Destinations.Login.route) })
    // Each of the five links gets weight(1f), so they split the row width evenly whatever their
    // label lengths.
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        CompactLink("Start", Destinations.Home.route, selectedRoute, onNavigate, Modifier.weight(1f))
        CompactLink("Termine", Destinations.Termine.route, selectedRoute, onNavigate, Modifier.weight(1f))
        CompactLink("Spielplan", Destinations.Spielplan.route, selectedRoute, onNavigate, Modifier.weight(1f))
        CompactLink("Galerie", Destinations.Gallery.route, selectedRoute, onNavigate, Modifier.weight(1f))
        CompactLink("Kontakt", Destinations.Contact.route, selectedRoute, onNavigate, Modifier.weight(1f))
    }
}

@Composable
private fun WebTabletNavigation(
    selectedRoute: String?,
    onNavigate: (String) -> Unit,
    navigationState: NavigationUiState
) {
    // Computed once per composition and used both for the section-based highlights here and for
    // choosing the submenu below. A null route gives a null section and so an empty submenu row.
    val section = selectedRoute.menuSection()
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Brand()
        Spacer(Modifier.width(16.dp))
        // The weight makes this row take the width left after the brand and the 16.dp spacer, and
        // horizontalScroll lets the links scroll instead of being clipped when they don't fit.
        Row(
            modifier = Modifier
                .weight(1f)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Start, Mitgliedschaft, Termine, Galerie and Kontakt are marked by an exact route
            // match, while Verein, Mannschaften, Training, Newsletter and Intern are marked by
            // section. A link of the second kind therefore stays highlighted on every page of its
            // group.
            MainLink("Start", selectedRoute == Destinations.Home.route) {
                onNavigate(Destinations.Home.route)
            }
            MainLink("Verein", section == MenuSection.VEREIN) {
                onNavigate(Destinations.VereinAbout.route)
            }
            MainLink("Mannschaften", section == MenuSection.MANNSCHAFTEN) {
                onNavigate(Destinations.Mannschaften.route)
            }
            MainLink("Training", section == MenuSection.TRAINING) {
                onNavigate(Destinations.Training.route)
            }
            MainLink("Mitgliedschaft", selectedRoute == Destinations.Membership.route) {
                onNavigate(Destinations.Membership.route)
            }
            MainLink("Termine", selectedRoute == Destinations.Termine.route) {
                onNavigate(Destinations.Termine.route)
            }
            // Galerie appears only when showGallery is set. Because the gallery route also belongs
            // to the VEREIN section, selecting it highlights this link and Verein together, and
            // the submenu shows the Verein entries.
            if (navigationState.showGallery) MainLink("Galerie", selectedRoute == Destinations.Gallery.route) {
                onNavigate(Destinations.Gallery.route)
            }
            MainLink("Newsletter", section == MenuSection.NEWSLETTER) {
                onNavigate(Destinations.NewsletterSubscribe.route)
            }
            // The Intern link is added only when loggedIn is set. Its submenu still depends only
            // on the current section, so a member route shows the Intern submenu even when this
            // link is hidden.
            if (navigationState.loggedIn) MainLink("Intern", section == MenuSection.INTERN) {
                onNavigate(Destinations.MemberArea.route)
            }
            // primary = true gives Kontakt a filled background and full opacity on every page, not
            // only when it is selected.
            MainLink("Kontakt", selectedRoute == Destinations.Contact.route, primary = true) {
                onNavigate(Destinations.Contact.route)
            }
            TextButton(onClick = { onNavigate(Destinations.Login.route) }) {
                Text("Anmelden", style = MaterialTheme.typography.labelSmall, maxLines = 1)
            }
        }
    }
    // The second row of the wide form has its own scroll state, so it scrolls independently of the
    // main links above it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(top = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        submenu(section, navigationState).forEach { item ->
            SubLink(item.label, item.route == selectedRoute) { onNavigate(item.route) }
        }
    }
}

@Composable
private fun BrandRow(onLogin: () -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Brand()
        Spacer(Modifier.weight(1f))
        // This button always navigates to the login route through the callback that
        // CompactNavigation passes in.
        TextButton(onClick = onLogin) { Text("Anmelden") }
    }
}

@Composable
private fun Brand() {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Image(
            painter = painterResource(R.drawable.harheimer_tc_logo),
            contentDescription = "Harheimer TC Logo",
            modifier = Modifier.size(42.dp)
        )
        Spacer(Modifier.width(10.dp))
        Text("Harheimer ", color = Color.White, style = MaterialTheme.typography.titleLarge)
        Text("TC", color = Color(0xFFF87171), style = MaterialTheme.typography.titleLarge)
        // Adds a small rounded badge after the name that shows the text LOCAL.
        if ("LOCAL".isNotBlank()) {
            Text(
                text = "LOCAL",
                modifier = Modifier
                    .padding(start = 8.dp)
                    .background(primary600, RoundedCornerShape(5.dp))
                    .padding(horizontal = 6.dp, vertical = 3.dp),
                color = Color.White,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * A link is drawn filled when it is selected or primary. Otherwise it is transparent and its text
 * is dimmed to 0.82 alpha.
 */
@Composable
private fun MainLink(label: String, selected: Boolean, primary: Boolean = false, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        color = when {
            selected || primary -> primary600
            else -> Color.Transparent
        }
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 9.dp),
            color = Color.White.copy(alpha = if (selected || primary) 1f else .82f),
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1
        )
    }
}

@Composable
private fun CompactLink(
    label: String,
    route: String,
    selectedRoute: String?,
    onNavigate: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first, so the weight set in CompactNavigation reaches the
    // Surface before clickable is added.
    Surface(
        modifier = modifier.clickable { onNavigate(route) },
        shape = RoundedCornerShape(8.dp),
        color = if (route == selectedRoute) primary600 else Color.Transparent
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 2.dp, vertical = 9.dp),
            color = if (route == selectedRoute) Color.White else Color(0xFFD4D4D8),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1
        )
    }
}

@Composable
private fun SubLink(label: String, selected: Boolean, onClick: () -> Unit) {
    // Selection compares each MenuTarget's route with the current route, so a team entry is
    // highlighted only when its generated route matches exactly.
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(5.dp),
        color = if (selected) primary600 else Color.Transparent
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
            color = if (selected) Color.White else Color(0xFFD4D4D8),
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1
        )
    }
}

/**
 * Matches the route against fixed lists of routes for each section and falls back to a prefix
 * check when none match. For example, a route "mannschaften/x" that is in no list still yields
 * MANNSCHAFTEN. A null receiver fails every equality, and the safe call then compares null with
 * true, so the result is null.
 */
private fun String?.menuSection(): MenuSection? = when {
    this == Destinations.VereinAbout.route ||
        this == Destinations.Vorstand.route ||
        this == Destinations.Geschichte.route ||
        this == Destinations.Satzung.route ||
        this == Destinations.Vereinsmeisterschaften.route ||
        this == Destinations.Links.route ||
        this == Destinations.Gallery.route -> MenuSection.VEREIN
    this == Destinations.Mannschaften.route ||
        this == Destinations.Spielplan.route ||
        this == Destinations.Spielsysteme.route -> MenuSection.MANNSCHAFTEN
    this == Destinations.Training.route ||
        this == Destinations.Trainer.route ||
        this == Destinations.Anfaenger.route ||
        this == Destinations.Regeln.route -> MenuSection.TRAINING
    this == Destinations.NewsletterSubscribe.route ||
        this == Destinations.NewsletterUnsubscribe.route -> MenuSection.NEWSLETTER
    this == Destinations.MemberArea.route ||
        this == Destinations.Members.route ||
        this == Destinations.MemberNews.route ||
        this == Destinations.Profile.route ||
        this == Destinations.MemberApi.route ||
        this == Destinations.CmsNewsletter.route ||
        this == Destinations.CmsContactRequests.route ||
        this == Destinations.Cms.route -> MenuSection.INTERN
    else -> null
} ?: if (this?.startsWith("mannschaften/") == true) MenuSection.MANNSCHAFTEN else null

/**
 * Builds the submenu entries for a section. Only the MANNSCHAFTEN and INTERN lists depend on
 * navigationState.
 */
private fun submenu(section: MenuSection?, navigationState: NavigationUiState): List<MenuTarget> =
    when (section) {
        MenuSection.VEREIN -> listOf(
            MenuTarget("Über uns", Destinations.VereinAbout.route),
            MenuTarget("Vorstand", Destinations.Vorstand.route),
            MenuTarget("Geschichte", Destinations.Geschichte.route),
            MenuTarget("Satzung", Destinations.Satzung.route),
            MenuTarget("Vereinsmeisterschaften", Destinations.Vereinsmeisterschaften.route),
            MenuTarget("Galerie", Destinations.Gallery.route),
            MenuTarget("Links", Destinations.Links.route)
        )
        // Puts the team entries between the fixed first and last entries. With two teams the list
        // is Übersicht, the two teams, Spielpläne and Spielsysteme, five in all, and with no teams
        // it has three.
        MenuSection.MANNSCHAFTEN -> listOf(MenuTarget("Übersicht", Destinations.Mannschaften.route)) +
            navigationState.teams.map { MenuTarget(it.mannschaft, Destinations.MannschaftDetail.create(it.slug)) } +
            listOf(
                MenuTarget("Spielpläne", Destinations.Spielplan.route),
                MenuTarget("Spielsysteme", Destinations.Spielsysteme.route)
            )
        MenuSection.TRAINING -> listOf(
            MenuTarget("Trainingszeiten", Destinations.Training.route),
            MenuTarget("Trainer", Destinations.Trainer.route),
            MenuTarget("Anfänger", Destinations.Anfaenger.route),
            MenuTarget("TT-Regeln", Destinations.Regeln.route)
        )
        MenuSection.NEWSLETTER -> listOf(
            MenuTarget("Abonnieren", Destinations.NewsletterSubscribe.route),
            MenuTarget("Abmelden", Destinations.NewsletterUnsubscribe.route)
        )
        // Five entries are always present. Each permission flag adds one more in the order
        // Newsletter, Kontaktanfragen, CMS, so a user with all three flags sees eight entries.
        MenuSection.INTERN -> buildList {
            add(MenuTarget("Übersicht", Destinations.MemberArea.route))
            add(MenuTarget("Mitgliederliste", Destinations.Members.route))
            add(MenuTarget("News", Destinations.MemberNews.route))
            add(MenuTarget("Mein Profil", Destinations.Profile.route))
            add(MenuTarget("API-Dokumentation", Destinations.MemberApi.route))
            if (navigationState.canAccessNewsletter) add(MenuTarget("Newsletter", Destinations.CmsNewsletter.route))
            if (navigationState.canAccessContactRequests) {
                add(MenuTarget("Kontaktanfragen", Destinations.CmsContactRequests.route))
            }
            if (navigationState.isAdmin) add(MenuTarget("CMS", Destinations.Cms.route))
        }
        // With no section, the submenu row is still laid out but shows no links.
        null -> emptyList()
    }

/** The sections of the wide menu; each has its own submenu. */
enum class MenuSection { VEREIN, MANNSCHAFTEN, TRAINING, NEWSLETTER, INTERN }

/**
 * Pairs a visible label with the route that is both passed to onNavigate on click and compared
 * with the current route for highlighting.
 */
data class MenuTarget(val label: String, val route: String)

/** The compact header that a screen shows above its content when the window is narrow. */
@Composable
fun InlineNavigationHeader(navController: NavController) {
    /**
     * The route is read from the controller's current destination. It is null when there is none,
     * and then no compact link is highlighted. Clicks call navigate with the route string and no
     * extra options.
     */
    AppNavigationHeader(navController.currentDestination?.route, { navController.navigate(it) })
}
