/*
 * Wraps two gallery API calls in Result values, so both thrown exceptions and non-success codes
 * become failures, e.g. a 404 gives "HTTP 404".
 */
package de.valvitor.repositories

import de.valvitor.data.ApiService
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GalleryRepository @Inject constructor(
    private val api: ApiService
) {
    suspend fun hasPublicImages(): Result<Boolean> = runCatching {
        val response = api.publicGalleryImages()
        if (!response.isSuccessful) {
            throw IllegalStateException("HTTP ${response.code()}")
        }
        // A null body counts as false, just like an empty list; only a non-empty body gives true.
        response.body()?.isNotEmpty() == true
    }

    suspend fun fetchImages(): Result<List<String>> = try {
        val resp = api.galerieList()
        if (resp.isSuccessful) {
            // A null body yields an empty list, not a failure.
            Result.success(resp.body().orEmpty())
        } else {
            Result.failure(Exception("HTTP ${resp.code()}"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
