/*
 * Passes a contact request straight to the API and returns the raw Retrofit response, so callers
 * must check success and body themselves.
 */
package de.valvitor.repositories

import de.valvitor.data.ApiService
import de.valvitor.data.ContactRequest
import de.valvitor.data.ContactResponse
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Response

@Singleton
class ContactRepository @Inject constructor(
    private val api: ApiService
) {
    suspend fun sendContact(req: ContactRequest): Response<ContactResponse> {
        return api.postContact(req)
    }
}
