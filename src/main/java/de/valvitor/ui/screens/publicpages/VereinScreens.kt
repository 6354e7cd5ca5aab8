/*
 * Renders the club's public information pages (about, history, statutes, board and links) from one
 * shared configuration held by PublicConfigViewModel. Each screen collects the view model's state
 * flow and picks one branch on every recomposition: a loading indicator, an error with the view
 * model's load function as retry, or content drawn from the loaded config. The two HTML pages
 * share CmsHtmlScreen and differ only by title and by which config field they pass in. Board
 * members and link sections become cards through private helpers, and taps are handed to
 * openPublicUri as URI strings together with the current Android context.
 */
package de.valvitor.ui.screens.publicpages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import de.valvitor.data.BoardMemberDto
import de.valvitor.data.LinkSectionDto
import de.valvitor.repositories.linkSections
import de.valvitor.ui.theme.accent100
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary100
import de.valvitor.ui.theme.primary600

/**
 * A null config or a missing pages object gives a null html here, which CmsHtmlScreen treats the
 * same as blank content.
 */
@Composable
fun AboutScreen(
    navController: NavController,
    showBackNavigation: Boolean,
    viewModel: PublicConfigViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()
    CmsHtmlScreen(navController, showBackNavigation, "Über uns", state.config?.seiten?.ueberUns, state.loading, state.error, viewModel::load)
}

/**
 * Same pattern as AboutScreen, reading the history field instead of the about field.
 */
@Composable
fun GeschichteScreen(
    navController: NavController,
    showBackNavigation: Boolean,
    viewModel: PublicConfigViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()
    CmsHtmlScreen(navController, showBackNavigation, "Geschichte", state.config?.seiten?.geschichte, state.loading, state.error, viewModel::load)
}

@Composable
private fun CmsHtmlScreen(
    navController: NavController,
    showBackNavigation: Boolean,
    title: String,
    html: String?,
    loading: Boolean,
    error: String?,
    retry: () -> Unit
) {
    PublicPage(navController, showBackNavigation, title) {
        // The branches are checked in order, so loading takes precedence over an error, and an
        // error takes precedence over the content checks.
        when {
            loading -> item { PublicLoading() }
            error != null -> item { PublicError(error, retry) }
            // isNullOrBlank smart-casts html to a non-null String, so the else branch can hand it
            // to HtmlContent directly.
            html.isNullOrBlank() -> item { PublicEmpty("Dieser Seiteninhalt ist noch nicht im CMS gepflegt.") }
            else -> item { PublicCard { HtmlContent(html) } }
        }
    }
}

@Composable
fun SatzungScreen(
    navController: NavController,
    showBackNavigation: Boolean,
    viewModel: PublicConfigViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current

    PublicPage(navController, showBackNavigation, "Satzung") {
        when {
            state.loading -> item { PublicLoading() }
            // The elvis fallback is needed because state is a delegated property, so Kotlin cannot
            // smart-cast state.error to non-null after the check above.
            state.error != null -> item { PublicError(state.error ?: "", viewModel::load) }
            else -> {
                // When the config, its pages or the satzung section is null, this branch adds no
                // item and shows no empty message.
                val section = state.config?.seiten?.satzung
                if (section != null) {
                    item {
                        PublicCard {
                            // The text and the PDF button are independent, so the card can show
                            // either, both, or nothing if both strings are blank.
                            if (section.content.isNotBlank()) HtmlContent(section.content)
                            if (section.pdfUrl.isNotBlank()) {
                                Button(
                                    onClick = { openPublicUri(context, section.pdfUrl) },
                                    colors = ButtonDefaults.buttonColors(containerColor = primary600),
                                    content = { Icon(Icons.Default.PictureAsPdf, null); Text("Satzung als PDF öffnen") }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun VorstandScreen(
    navController: NavController,
    showBackNavigation: Boolean,
    viewModel: PublicConfigViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current

    PublicPage(navController, showBackNavigation, "Vorstand", subtitle = "Unser Vorstandsteam leitet den Harheimer TC.") {
        when {
            state.loading -> item { PublicLoading() }
            state.error != null -> item { PublicError(state.error ?: "", viewModel::load) }
            else -> {
                val v = state.config?.vorstand
                // The list fixes the display order of the roles. The filter keeps a pair only if
                // the member is non-null and has a non-blank vorname. A null member makes the
                // safe-call chain yield null, and null == false is false, so that pair is dropped.
                // For example, a kassenwart with vorname "" produces no card, so there are at most
                // six cards.
                val positions = listOf(
                    "Vorsitzender" to v?.vorsitzender,
                    "Stellvertreter" to v?.stellvertreter,
                    "Kassenwart" to v?.kassenwart,
                    "Schriftführer" to v?.schriftfuehrer,
                    "Sportwart" to v?.sportwart,
                    "Jugendwart" to v?.jugendwart
                ).filter { it.second?.vorname?.isNullOrBlank() == false }

                positions.forEach { (role, member) ->
                    item {
                        // The !! relies on the filter above, which already removed null members.
                        // The mail callback turns the address into a mailto: URI.
                        BoardMemberCard(role, member!!) { mail ->
                            openPublicUri(context, "mailto:$mail")
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun BoardMemberCard(role: String, member: BoardMemberDto, onMail: (String) -> Unit) {
    PublicCard {
        // The avatar is drawn only for a non-null, non-blank filename.
        member.imageFilename?.takeIf { it.isNotBlank() }?.let { image ->
            AsyncImage(
                model = "http://cms-host.example:3100/".trimEnd('/') + "/api/personen/$image?width=120&height=120",
                contentDescription = "${member.vorname} ${member.nachname}",
                modifier = Modifier.size(64.dp).clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        }
        Surface(shape = RoundedCornerShape(6.dp), color = primary100) {
            Text(role, modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp), color = primary600, fontWeight = FontWeight.SemiBold)
        }
        Text("${member.vorname} ${member.nachname}", style = MaterialTheme.typography.titleLarge, color = accent900)
        member.strasse.takeIf { it.isNotBlank() }?.let { Text(it, color = accent700) }
        // This line appears when either plz or ort is non-blank. The trim removes the space
        // between them when one part is empty, so plz "12345" with ort "" shows "12345".
        if (member.plz.isNotBlank() || member.ort.isNotBlank()) Text("${member.plz} ${member.ort}".trim(), color = accent700)
        member.telefon.takeIf { it.isNotBlank() }?.let { Text("Tel. $it", color = accent700) }
        // The button's label is the address itself, and tapping it passes the address to onMail
        // unchanged.
        member.email.takeIf { it.isNotBlank() }?.let { mail -> Button(onClick = { onMail(mail) }, colors = ButtonDefaults.buttonColors(containerColor = primary600)) { Text(mail) } }
    }
}

@Composable
fun LinksScreen(
    navController: NavController,
    showBackNavigation: Boolean,
    viewModel: PublicConfigViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current

    PublicPage(navController, showBackNavigation, "Links", subtitle = "Nützliche Verweise rund um Tischtennis, Verbände, Ergebnisse und Partner.") {
        when {
            state.loading -> item { PublicLoading() }
            state.error != null -> item { PublicError(state.error ?: "", viewModel::load) }
            else -> {
                // Because linkSections() is called through a safe call, a null config yields null
                // here. orEmpty turns that into an empty list, so no items are added.
                val sections = state.config?.linkSections().orEmpty()
                // Adds one item per section, in the order linkSections returns them.
                sections.forEach { section ->
                    item { LinkSectionCard(section) { href -> openPublicUri(context, href) } }
                }
            }
        }
    }
}

/**
 * Each link becomes a tinted block with the label and an open button in one row and an optional
 * description below them.
 */
@Composable
private fun LinkSectionCard(section: LinkSectionDto, onOpen: (String) -> Unit) {
    PublicCard(title = section.title) {
        section.items.forEach { link ->
            Surface(shape = RoundedCornerShape(6.dp), color = accent100) {
                Column(Modifier.fillMaxWidth().padding(11.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row {
                        // weight(1f) lets the label take the remaining width, so the button keeps
                        // its natural size at the end of the row.
                        Text(link.label, modifier = Modifier.weight(1f).padding(end = 8.dp), color = primary600, fontWeight = FontWeight.SemiBold)
                        // The button shows only an icon with a null contentDescription. Tapping it
                        // passes href unchanged to onOpen.
                        Button(onClick = { onOpen(link.href) }, colors = ButtonDefaults.buttonColors(containerColor = primary600), content = { Icon(Icons.Default.OpenInNew, null) })
                    }
                    // The description line is left out when the description is blank.
                    link.description.takeIf { it.isNotBlank() }?.let { Text(it, color = accent500) }
                }
            }
        }
    }
}
