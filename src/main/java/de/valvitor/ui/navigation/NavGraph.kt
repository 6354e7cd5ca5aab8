/*
 * Builds the app's navigation. A root composable creates one controller, and NavGraph registers a
 * route for each screen, tracks the current route, and picks between a persistent header and
 * per-screen navigation based on window width. The current route comes from the back stack. The
 * team detail pattern is replaced by a concrete route built from its slug, so the header sees the
 * actual page. Each change of that route asks the navigation view model to refresh the session,
 * and the view model's state feeds the header. Header clicks go through navigateTopLevel, which
 * pops back to Home and, except for team detail routes, saves and restores destination state.
 */
package de.valvitor.ui.navigation

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import de.valvitor.ui.components.AppNavigationHeader
import de.valvitor.ui.components.PendingPage
import de.valvitor.ui.screens.contact.ContactScreen
import de.valvitor.ui.screens.gallery.GalleryScreen
import de.valvitor.ui.screens.home.HomeScreen
import de.valvitor.ui.screens.login.LoginScreen
import de.valvitor.ui.screens.login.PasswordResetScreen
import de.valvitor.ui.screens.login.RegisterScreen
import de.valvitor.ui.screens.mannschaften.MannschaftDetailScreen
import de.valvitor.ui.screens.mannschaften.MannschaftenScreen
import de.valvitor.ui.screens.membership.MembershipScreen
import de.valvitor.ui.screens.publicpages.AboutScreen
import de.valvitor.ui.screens.publicpages.GeschichteScreen
import de.valvitor.ui.screens.publicpages.LinksScreen
import de.valvitor.ui.screens.publicpages.RegelnScreen
import de.valvitor.ui.screens.publicpages.SatzungScreen
import de.valvitor.ui.screens.publicpages.SpielsystemeScreen
import de.valvitor.ui.screens.publicpages.VereinsmeisterschaftenScreen
import de.valvitor.ui.screens.publicpages.VorstandScreen
import de.valvitor.ui.screens.spielplan.SpielplanScreen
import de.valvitor.ui.screens.termine.TermineScreen
import de.valvitor.ui.screens.training.AnfaengerScreen
import de.valvitor.ui.screens.training.TrainerScreen
import de.valvitor.ui.screens.training.TrainingScreen

/** The app's root: one NavHostController for the whole graph. */
@Composable
fun HarheimerNavGraph() {
    // rememberNavController keeps the same controller across recompositions, so the back stack
    // survives while this composable stays in the composition.
    NavGraph(rememberNavController())
}

@Composable
fun NavGraph(
    navController: NavHostController,
    startDestination: String = Destinations.Home.route,
    navigationViewModel: NavigationViewModel = hiltViewModel(),
) {
    val backEntry by navController.currentBackStackEntryAsState()
    // Null until a destination is shown. Other routes pass through unchanged, while the team
    // detail pattern becomes create(slug). If the slug argument is missing, the whole value
    // becomes null.
    val currentRoute = backEntry?.destination?.route
        ?.let { route ->
            if (route == Destinations.MannschaftDetail.route) {
                backEntry?.arguments?.getString("slug")?.let { Destinations.MannschaftDetail.create(it) }
            } else {
                route
            }
        }
    // collectAsState recomposes this function, and therefore the header, whenever the view model
    // emits new state.
    val navigationState by navigationViewModel.state.collectAsState()
    // Keyed on the derived route, so the refresh runs once per distinct route. Moving between two
    // team detail pages with different slugs also triggers it, because the derived routes differ.
    // Recomposing on the same route does not.
    LaunchedEffect(currentRoute) {
        navigationViewModel.refreshSession()
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // maxWidth is re-read whenever the constraints change, such as on rotation or resize. At
        // 720 dp the header is shown and screens drop their own navigation. At 400 dp the header
        // is hidden and screens show theirs.
        val persistentNavigation = maxWidth >= 600.dp
        Column(Modifier.fillMaxSize()) {
            if (persistentNavigation) {
                // Passing navigateTopLevel as a function reference routes every header click
                // through the stack rules defined below.
                AppNavigationHeader(currentRoute, navController::navigateTopLevel, webTabletNavigation = true, navigationState = navigationState)
            }
            // weight(1f) gives the NavHost all the height left below the header, or the full
            // height when the header is hidden.
            NavHost(navController = navController, startDestination = startDestination, modifier = Modifier.weight(1f)) {
            // Each screen receives the negated width flag, so only one navigation surface appears
            // at a time: the shared header or the screen's own inline or back controls.
            composable(Destinations.Home.route) { HomeScreen(navController, showInlineNavigation = !persistentNavigation) }
            composable(Destinations.VereinAbout.route) { AboutScreen(navController, showBackNavigation = !persistentNavigation) }
            composable(Destinations.Vorstand.route) { VorstandScreen(navController, showBackNavigation = !persistentNavigation) }
            composable(Destinations.Geschichte.route) { GeschichteScreen(navController, showBackNavigation = !persistentNavigation) }
            composable(Destinations.Satzung.route) { SatzungScreen(navController, showBackNavigation = !persistentNavigation) }
            composable(Destinations.Vereinsmeisterschaften.route) { VereinsmeisterschaftenScreen(navController, showBackNavigation = !persistentNavigation) }
            composable(Destinations.Links.route) { LinksScreen(navController, showBackNavigation = !persistentNavigation) }
            composable(Destinations.Mannschaften.route) { MannschaftenScreen(navController, showInlineNavigation = !persistentNavigation) }
            composable(Destinations.MannschaftDetail.route) { backStack ->
                val slug = backStack.arguments?.getString("slug").orEmpty()
                MannschaftDetailScreen(slug, navController, showInlineNavigation = !persistentNavigation)
            }
            composable(Destinations.Termine.route) { TermineScreen(navController, showBackNavigation = !persistentNavigation) }
            composable(Destinations.Spielplan.route) { SpielplanScreen(navController, showBackNavigation = !persistentNavigation) }
            composable(Destinations.Spielsysteme.route) { SpielsystemeScreen(navController, showBackNavigation = !persistentNavigation) }
            composable(Destinations.Training.route) { TrainingScreen(navController, showBackNavigation = !persistentNavigation) }
            composable(Destinations.Trainer.route) { TrainerScreen(navController, showBackNavigation = !persistentNavigation) }
            composable(Destinations.Anfaenger.route) { AnfaengerScreen(navController, showBackNavigation = !persistentNavigation) }
            composable(Destinations.Regeln.route) { RegelnScreen(navController, showBackNavigation = !persistentNavigation) }
            // Gallery and Contact receive neither the controller nor the width flag, so their
            // output does not depend on this width check.
            composable(Destinations.Gallery.route) { GalleryScreen() }
            // This route and the later PendingPage routes share one component and differ only in
            // the title and path strings they pass.
            composable(Destinations.NewsletterSubscribe.route) { PendingPage(navController,"Newsletter abonnieren", "/newsletter/subscribe", showInlineNavigation = !persistentNavigation) }
            composable(Destinations.NewsletterUnsubscribe.route) { PendingPage(navController,"Newsletter abmelden", "/newsletter/unsubscribe", showInlineNavigation = !persistentNavigation) }
            composable(Destinations.Contact.route) { ContactScreen() }
            composable(Destinations.Membership.route) { MembershipScreen(navController, showBackNavigation = !persistentNavigation) }
            composable(Destinations.Login.route) { LoginScreen(navController, showInlineNavigation = !persistentNavigation) }
            composable(Destinations.PasswordReset.route) { PasswordResetScreen(navController, showBackNavigation = !persistentNavigation) }
            composable(Destinations.Register.route) { RegisterScreen(navController, showBackNavigation = !persistentNavigation) }
            composable(Destinations.MemberArea.route) { PendingPage(navController,"Intern", "/mitgliederbereich", showInlineNavigation = !persistentNavigation) }
            composable(Destinations.Members.route) { PendingPage(navController,"Mitgliederliste", "/mitgliederbereich/mitglieder", showInlineNavigation = !persistentNavigation) }
            composable(Destinations.MemberNews.route) { PendingPage(navController,"News", "/mitgliederbereich/news", showInlineNavigation = !persistentNavigation) }
            composable(Destinations.Profile.route) { PendingPage(navController,"Mein Profil", "/mitgliederbereich/profil", showInlineNavigation = !persistentNavigation) }
            composable(Destinations.MemberApi.route) { PendingPage(navController,"API-Dokumentation", "/mitgliederbereich/api", showInlineNavigation = !persistentNavigation) }
            composable(Destinations.CmsNewsletter.route) { PendingPage(navController,"Newsletter", "/cms/newsletter", showInlineNavigation = !persistentNavigation) }
            composable(Destinations.CmsContactRequests.route) { PendingPage(navController,"Kontaktanfragen", "/cms/kontaktanfragen", showInlineNavigation = !persistentNavigation) }
            composable(Destinations.Cms.route) { PendingPage(navController,"CMS", "/cms", showInlineNavigation = !persistentNavigation) }
            }
        }
    }
}

/**
 * Example: "mannschaften/herren1" counts as team detail, so it is pushed as a new entry with no
 * single-top reuse and no state saving. The Spielsysteme route is excluded by exact match, so it
 * is handled like any other top-level page.
 */
private fun NavHostController.navigateTopLevel(route: String) {
    // Team detail pages are opened fresh instead of reusing or restoring saved state
    val isTeamDetail = route.startsWith("mannschaften/") && route != Destinations.Spielsysteme.route
    navigate(route) {
        // When the route is already on top of the stack, single-top reuses that entry instead of
        // stacking a duplicate.
        launchSingleTop = !isTeamDetail
        // Brings back state saved for this route by an earlier popUpTo with saveState.
        restoreState = !isTeamDetail
        // Pops every entry above Home but keeps Home itself, since inclusive is not set, so Back
        // from any top-level page returns to Home. saveState keeps the popped entries' state for a
        // later restore.
        popUpTo(Destinations.Home.route) { saveState = !isTeamDetail }
    }
}
