package net.zalrenia.scanner.network

import com.google.gson.JsonElement
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Firebase REST reads of one check-in's tickets; FirebaseInterceptor adds the ".json" suffix.
 * The prefixes match FirebaseReferenceFactory's: none in production, "dev-" in development.
 */
interface FbApiDescription {

    @GET("tickets/{page}")
    fun retrieveTickets(
            @Path("page") page: String,
            @Query("orderBy") orderBy: String,
            @Query("limitToFirst") limitToFirst: Int,
            @Query("startAt") startAt: String?
    ): Call<JsonElement>

    @GET("dev-tickets/{page}")
    fun retrieveDevTickets(
            @Path("page") page: String,
            @Query("orderBy") orderBy: String,
            @Query("limitToFirst") limitToFirst: Int,
            @Query("startAt") startAt: String?
    ): Call<JsonElement>
}
