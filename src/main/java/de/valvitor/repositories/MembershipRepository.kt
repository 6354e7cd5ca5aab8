/*
 * Asks the server to generate a membership PDF, downloads it into the app cache and returns the
 * server message with a content URI for the file. The steps run in a fixed order, and any failing
 * step throws inside runCatching, so the caller gets a failed Result.
 */
package de.valvitor.repositories

import android.content.Context
import androidx.core.content.FileProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import de.valvitor.data.ApiService
import de.valvitor.data.MembershipRequest
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MembershipRepository @Inject constructor(
    private val api: ApiService,
    @ApplicationContext private val context: Context
) {
    suspend fun submit(request: MembershipRequest): Result<MembershipDocument> {
        return runCatching {
            val httpResponse = api.generateMembershipPdf(request)
            if (!httpResponse.isSuccessful) error("HTTP " + httpResponse.code())
            val response = httpResponse.body() ?: error("Leere Antwort")
            if (!response.success) error(response.message ?: "Antrag konnte nicht erstellt werden.")
            val downloadUrl = response.downloadUrl ?: error("PDF-Download fehlt.")
            val download = api.downloadMembershipPdf(downloadUrl)
            if (!download.isSuccessful) error("PDF konnte nicht heruntergeladen werden.")
            // The file name is fixed, so each call overwrites the previous PDF, and mkdirs creates
            // the directory on first use.
            val file = File(File(context.cacheDir, "membership").also { it.mkdirs() }, "beitrittserklaerung.pdf")
            download.body()?.byteStream()?.use { input ->
                file.outputStream().use { output -> input.copyTo(output) }
            } ?: error("Leere PDF-Antwort")
            // getUriForFile throws if no provider with this authority covers the cache path, and
            // that becomes a failed Result.
            val uri = FileProvider.getUriForFile(context, context.packageName + ".files", file)
            // If the server sends no message, a default success text is used instead.
            MembershipDocument(response.message ?: "Beitrittsformular erfolgreich erstellt.", uri.toString())
        }
    }
}
