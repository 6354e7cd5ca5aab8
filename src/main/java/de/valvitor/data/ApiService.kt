/*
 * Describes the backend's HTTP endpoints as a Retrofit interface. Every call is a suspend function
 * returning Response, so HTTP error codes arrive as values the caller must check rather than as
 * exceptions. The mannschaften, spielsysteme, vereinsmeisterschaften and PDF download calls return
 * a raw ResponseBody and leave parsing to the caller. Paths begin with a slash, so Retrofit
 * resolves them from the host root of the base URL.
 */
package de.valvitor.data

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {

    @GET("/api/news-public")
    suspend fun publicNews(): Response<NewsPublicResponse>

    /**
     * A null season is left out of the query string entirely.
     */
    @GET("/api/spielplan")
    suspend fun spielplan(@Query("season") season: String? = null): Response<SpielplanResponse>

    /** Tabelle/Ergebnisse fuer EIN Team; die Saison ist optional. */
    @GET("/api/spielplan/table")
    suspend fun spielplanTable(
        @Query("team") team: String,
        @Query("season") season: String? = null,
    ): Response<TeamTableResponse>

    /** Mannschaften als Rohantwort; die Saison ist optional. */
    @GET("/api/mannschaften")
    suspend fun mannschaften(@Query("season") season: String? = null): Response<ResponseBody>

    /** Spielsysteme als Roh-CSV. */
    @GET("/data/spielsysteme.csv")
    suspend fun spielsysteme(): Response<ResponseBody>

    /** Vereinsmeisterschaften as a raw body; the client parses it itself. */
    @GET("/api/vereinsmeisterschaften")
    suspend fun vereinsmeisterschaften(): Response<ResponseBody>

    @GET("/api/config")
    suspend fun config(): Response<ConfigResponse>

    @GET("/api/termine")
    suspend fun termine(): Response<TermineResponse>

    @POST("/api/contact")
    suspend fun postContact(@Body req: ContactRequest): Response<ContactResponse>

    @GET("/api/galerie/list")
    suspend fun galerieList(): Response<List<String>>

    @GET("/api/galerie")
    suspend fun publicGalleryImages(): Response<List<PublicGalleryImageDto>>

    @GET("/api/auth/status")
    suspend fun authStatus(): Response<AuthStatusResponse>

    @POST("/api/auth/login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    @POST("/api/auth/register")
    suspend fun register(@Body request: RegistrationRequest): Response<AuthMessageResponse>

    /**
     * Response<Unit> discards any body, so only the status code matters.
     */
    @POST("/api/auth/logout")
    suspend fun logout(): Response<Unit>

    @POST("/api/membership/generate-pdf")
    suspend fun generateMembershipPdf(
        @Body request: MembershipRequest,
    ): Response<MembershipResponse>

    @GET
    @Streaming
    suspend fun downloadMembershipPdf(@Url downloadUrl: String): Response<ResponseBody>

    @POST("/api/auth/reset-password")
    suspend fun resetPassword(@Body request: ResetPasswordRequest): Response<AuthMessageResponse>
}
