/*
 * Defines the app's navigation routes as a closed set of singleton objects, each carrying the
 * route string it is registered and navigated under. Routes are grouped by path prefix (training,
 * verein, intern, cms, newsletter). MannschaftDetail is the only pattern that takes an argument,
 * and its create helper fills that argument in.
 */
package de.valvitor.ui.navigation

sealed class Destinations(val route: String) {
    object Home : Destinations("home")
    object Login : Destinations("login")
    object Register : Destinations("register")
    object PasswordReset : Destinations("passwordReset")

    object Mannschaften : Destinations("mannschaften")
    /**
     * The route holds a {slug} placeholder for registration, and create fills it in for
     * navigation, so create("herren1") yields "mannschaften/herren1".
     */
    object MannschaftDetail : Destinations("mannschaften/{slug}") {
        fun create(slug: String) = "mannschaften/$slug"
    }
    /**
     * This has the same two-segment shape as the detail pattern, so create("spielsysteme")
     * produces exactly this route string.
     */
    object Spielsysteme : Destinations("mannschaften/spielsysteme")

    object Spielplan : Destinations("spielplan")

    object Training : Destinations("training")
    object Regeln : Destinations("training/regeln")
    object Trainer : Destinations("training/trainer")
    object Anfaenger : Destinations("training/anfaenger")

    object Vorstand : Destinations("verein/vorstand")
    object Vereinsmeisterschaften : Destinations("verein/vereinsmeisterschaften")
    object Geschichte : Destinations("verein/geschichte")
    object Satzung : Destinations("verein/satzung")
    object VereinAbout : Destinations("verein/about")
    object Links : Destinations("verein/links")

    object Gallery : Destinations("gallery")

    object Contact : Destinations("contact")
    object Membership : Destinations("membership")
    object Termine : Destinations("termine")

    object MemberArea : Destinations("intern")
    object Members : Destinations("intern/mitglieder")
    object MemberNews : Destinations("intern/news")
    object MemberApi : Destinations("intern/api")
    object Profile : Destinations("intern/profil")

    object Cms : Destinations("cms")
    object CmsNewsletter : Destinations("cms/newsletter")
    object CmsContactRequests : Destinations("cms/kontaktanfragen")

    object NewsletterSubscribe : Destinations("newsletter/subscribe")
    object NewsletterUnsubscribe : Destinations("newsletter/unsubscribe")
}
