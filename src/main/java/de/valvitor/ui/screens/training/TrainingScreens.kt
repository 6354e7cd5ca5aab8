/*
 * Renders three public information screens (training times, trainers and a beginners' page) from
 * the state that PublicConfigViewModel exposes. Each screen collects the view model's state flow
 * and hands a list builder to Page, which puts its own header item first. Each screen then picks
 * one branch per state: a spinner while loading, a message with a retry button on error, or items
 * built from the loaded config. ContentCard gives the config-driven sections a common card layout,
 * and the buttons move on by navigating to Destinations routes.
 */
package de.valvitor.ui.screens.training

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.data.TrainerDto
import de.valvitor.data.TrainingTimeDto
import de.valvitor.ui.navigation.Destinations
import de.valvitor.ui.screens.publicpages.PublicConfigViewModel
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary100
import de.valvitor.ui.theme.primary600
import java.time.DayOfWeek
import java.time.format.TextStyle
import java.util.Locale

@Composable
fun TrainingScreen(navController: NavController, showBackNavigation: Boolean, viewModel: PublicConfigViewModel = hiltViewModel()) {
  // Each new state value recomposes the page, so the branch below follows loading, error and
  // loaded transitions as they happen.
  val state by viewModel.state.collectAsState()
  Page(navController, showBackNavigation, "Trainingszeiten") {
    // The branches are tested in order, so loading wins over a stale error or config. If none of
    // the three holds, only the page header is shown.
    when {
      state.loading -> item { Loading() }
      // state is a delegated local, so Kotlin cannot smart-cast its properties; error stays
      // nullable here and needs orEmpty. Retry passes load itself, so pressing it calls load again
      // on the same view model.
      state.error != null -> item { ErrorPanel(state.error.orEmpty(), viewModel::load) }
      state.config != null -> {
        // For the same reason, config is read with !! even though the branch has just checked it
        // for null.
        val config = state.config!!
        item {
          ContentCard("Trainingsort") {
            Text(config.training.ort.name, color = accent900, fontWeight = FontWeight.SemiBold)
            Text(config.training.ort.strasse, color = accent700)
            Text("${config.training.ort.plz} ${config.training.ort.ort}", color = accent700)
          }
        }
        item { Text("Trainingszeiten", color = accent900, style = MaterialTheme.typography.titleLarge) }
        // groupBy keeps groups in the order of their first appearance. For example, times for
        // groups A, B, A give two cards: A with two rows, then B. The entries are turned into a
        // list because items takes a List.
        val grouped = config.training.zeiten.groupBy { it.gruppe }.entries.toList()
        items(grouped) { entry ->
          ContentCard(entry.key) {
            // Rows inside a card are ordered by day number first, then by the natural order of
            // von.
            entry.value.sortedWith(compareBy<TrainingTimeDto> { it.tag }.thenBy { it.von }).forEach {
              // tag is treated as 1-based: tag 1 maps to index 0 (MONDAY) and tag 7 to SUNDAY. Any
              // out-of-range tag, such as 0 or 8, is shown as Monday. Sorting still uses the raw
              // tag, so such a row can appear out of weekday order.
              val day = DayOfWeek.entries.getOrElse(it.tag - 1) { DayOfWeek.MONDAY }
              Text(
                "${day.getDisplayName(TextStyle.FULL, Locale.GERMANY)} ${it.von}-${it.bis}",
                color = accent500,
              )
            }
          }
        }
        item {
          Surface(shape = RoundedCornerShape(8.dp), color = primary100) {
            Column(
              modifier = Modifier.fillMaxWidth().padding(18.dp),
              verticalArrangement = Arrangement.spacedBy(10.dp),
              horizontalAlignment = Alignment.Start,
            ) {
              Text("Interessiert?", color = accent900, style = MaterialTheme.typography.titleLarge)
              Text(
                "Komm einfach zum Schnuppertraining vorbei oder kontaktiere uns für weitere Informationen.",
                color = accent700,
              )
              // The beginners' route and the contact route are both pushed onto the back stack, so
              // back returns to this page.
              Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Button(
                  onClick = { navController.navigate(Destinations.Anfaenger.route) },
                  colors = ButtonDefaults.buttonColors(containerColor = primary600),
                ) {
                  Text("Für Anfänger")
                }
                OutlinedButton(onClick = { navController.navigate(Destinations.Contact.route) }) {
                  Text("Kontakt")
                }
              }
            }
          }
        }
      }
    }
  }
}

@Composable
fun TrainerScreen(navController: NavController, showBackNavigation: Boolean, viewModel: PublicConfigViewModel = hiltViewModel()) {
  val state by viewModel.state.collectAsState()
  Page(navController, showBackNavigation, "Unsere Trainer") {
    item {
      // The intro text sits outside the state branch, so it shows while loading and on error as
      // well.
      Text(
        "Im Folgenden stellen wir unsere Trainerinnen und Trainer mit ihren Lizenzen und Schwerpunkten vor. Die für dich passende Trainerin / den passenden Trainer stimmen wir nach dem Schnuppertraining individuell ab.",
        color = accent500,
      )
    }
    when {
      state.loading -> item { Loading() }
      state.error != null -> item { ErrorPanel(state.error.orEmpty(), viewModel::load) }
      else -> items(state.config?.trainer.orEmpty()) { trainer ->
        TrainerCard(trainer)
      }
    }
  }
}

@Composable
fun AnfaengerScreen(navController: NavController, showBackNavigation: Boolean, viewModel: PublicConfigViewModel = hiltViewModel()) {
  val state by viewModel.state.collectAsState()
  Page(navController, showBackNavigation, "Tischtennis für Anfänger") {
    item {
      Text(
        "Bei uns kannst Du jederzeit mit TT starten! Es gibt keine Quereinsteigersperre, keine Anmeldefristen oder feste Kurse. Ist ein Schläger noch nicht vorhanden, so kann ein Anfängerset für 30 € bei uns erworben werden.",
        color = accent500,
      )
    }
    item {
      Text(
        "Unser Anfänger-Training eignet sich für alle, die neu in die Tischtenniswelt des Vereins einsteigen wollen. Es wird sowohl am Donnerstag als auch am Montag stattfinden. Unsere Anfängertrainerin Erika Beispiel steht den Neulingen in den ersten Wochen zur Seite.",
        color = accent500,
      )
    }
    when {
      state.loading -> item { Loading() }
      state.error != null -> item { ErrorPanel(state.error.orEmpty(), viewModel::load) }
      else -> {
        // A null config or training block collapses to an empty list. The heading and the contact
        // button still render, with no time cards between them.
        val grouped = state.config?.training?.zeiten.orEmpty().groupBy { it.gruppe }.entries.toList()
        item { Text("Trainingszeit", color = accent900, style = MaterialTheme.typography.titleLarge) }
        items(grouped) { entry ->
          ContentCard(entry.key) {
            entry.value.sortedWith(compareBy<TrainingTimeDto> { it.tag }.thenBy { it.von }).forEach {
              val day = DayOfWeek.entries.getOrElse(it.tag - 1) { DayOfWeek.MONDAY }
              // Unlike TrainingScreen, a colon separates the day name from the time range.
              Text("${day.getDisplayName(TextStyle.FULL, Locale.GERMANY)}: ${it.von}-${it.bis}", color = accent500)
            }
          }
        }
        item {
          Button(
            onClick = { navController.navigate(Destinations.Contact.route) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = primary600),
          ) {
            Text("Kontaktformular")
          }
        }
      }
    }
  }
}

@Composable
private fun Page(
  navController: NavController,
  showBackNavigation: Boolean,
  title: String,
  content: LazyListScope.() -> Unit,
) {
  // Every screen's items share this column's 16dp spacing and its padding of 18dp horizontal by
  // 22dp vertical.
  LazyColumn(
    modifier = Modifier.fillMaxSize().background(Color(0xFFFAFAFA)),
    contentPadding = PaddingValues(horizontal = 18.dp, vertical = 22.dp),
    verticalArrangement = Arrangement.spacedBy(16.dp),
  ) {
    // The back button and the title share one lazy item, so they scroll away together and stay as
    // the first entry.
    item {
      if (showBackNavigation) {
        // popBackStack returns to whatever destination opened this screen.
        TextButton(onClick = { navController.popBackStack() }) { Text("Zurück zur Startseite") }
      }
      Text(title, color = accent900, style = MaterialTheme.typography.displayLarge, modifier = Modifier.padding(top = 18.dp))
    }
    // The screen's items are appended after the header item, inside the same LazyColumn scope.
    content()
  }
}

@Composable
private fun ContentCard(title: String, content: @Composable () -> Unit) {
  // The white surface with a small shadow sets each card apart from the light grey page
  // background.
  Surface(shape = RoundedCornerShape(8.dp), color = Color.White, shadowElevation = 2.dp) {
    Column(
      modifier = Modifier.fillMaxWidth().padding(17.dp),
      verticalArrangement = Arrangement.spacedBy(8.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      // The title always comes first, and the caller's content follows it in the same column with
      // 8dp spacing.
      Text(title, color = accent900, style = MaterialTheme.typography.titleLarge)
      content()
    }
  }
}

@Composable
private fun TrainerCard(trainer: TrainerDto) {
  // The licence, not the name, serves as the card heading, and the name follows as the first line.
  ContentCard(trainer.lizenz) {
    Text(trainer.name, color = accent700, fontWeight = FontWeight.SemiBold)
    Text("Schwerpunkt: ${trainer.schwerpunkt}", color = accent500)
    // The extra line is skipped when zusatz is null, empty or whitespace only.
    trainer.zusatz?.takeIf { it.isNotBlank() }?.let { Text(it, color = accent500) }
  }
}

@Composable
private fun Loading() {
  // The spinner is centred horizontally inside 30dp padding, so it fills the item's width in the
  // list.
  Column(
    modifier = Modifier.fillMaxWidth().padding(30.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
    verticalArrangement = Arrangement.Top,
  ) {
    CircularProgressIndicator(color = primary600)
  }
}

@Composable
private fun ErrorPanel(message: String, retry: () -> Unit) {
  Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
    Text(message, color = accent700)
    // Clicking the button calls retry directly. The panel does not reset itself; it disappears
    // only when the caller's state stops reporting an error.
    Button(onClick = retry, colors = ButtonDefaults.buttonColors(containerColor = primary600)) { Text("Erneut laden") }
  }
}
