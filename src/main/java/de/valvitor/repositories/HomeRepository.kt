/*
 * Loads termine, spielplan and news one after another into one HomeData.
 */
package de.valvitor.repositories

import de.valvitor.data.ApiService
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class HomeRepository @Inject constructor(
    private val api: ApiService
) {
    suspend fun fetchHomeData(): Result<HomeData> = runCatching {
        // HTTP errors and null bodies give empty lists, not a failure; only a thrown exception
        // makes the Result fail.
        val termine = api.termine().body()?.termine.orEmpty()
        val spiele = api.spielplan().body()?.data.orEmpty()
        val news = api.publicNews().body()?.news.orEmpty()
        HomeData(termine, spiele, news)
    }
}
