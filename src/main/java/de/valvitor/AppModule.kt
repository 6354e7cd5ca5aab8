/*
 * Sets up the network layer for Hilt. It binds the auth repository, builds one OkHttp client that
 * adds a bearer header, and puts a Retrofit ApiService on top of that client, using Moshi with
 * Kotlin reflection. Both providers are singletons, so every ApiService call goes through the same
 * interceptor.
 */
package de.valvitor

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import de.valvitor.data.ApiService
import de.valvitor.repositories.AuthRepository
import de.valvitor.repositories.AuthRepositoryImpl
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/** The club's web server; openPublicUri resolves relative paths against the same address. */
const val SERVER_URL = "http://app-server.example:3100/"

@Module
@InstallIn(SingletonComponent::class)
abstract class AppModule {
    @Binds
    abstract fun authRepository(impl: AuthRepositoryImpl): AuthRepository

    companion object {
        /**
         * Sends the stored token as a bearer token while one is held, so the server knows the
         * session.
         */
        @Provides
        @Singleton
        fun okHttpClient(authRepository: AuthRepository): OkHttpClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = authRepository.token
                // The token is read again for each request, so a later login or logout affects the
                // next call without rebuilding the client. A null or blank token sends the request
                // unchanged.
                val request = if (token.isNullOrBlank()) chain.request()
                else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                chain.proceed(request)
            }
            .build()

        @Provides
        @Singleton
        fun apiService(client: OkHttpClient): ApiService = Retrofit.Builder()
            .baseUrl(SERVER_URL)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
            .build()
            .create(ApiService::class.java)
    }
}
