/*
 * Declares the Retrofit calls the scanner makes: pinging check-ins, reading and saving a scanner's
 * settings, validating one barcode against a check-in, and fetching versions, a check-in's note
 * and a manual. Each returns an RxJava type, so no request is sent until the result is subscribed
 * to.
 */
package net.zalrenia.scanner.network

import android.net.Uri
import net.zalrenia.scanner.domain.SettingsWrapper
import net.zalrenia.scanner.domain.response.NoteResponse
import net.zalrenia.scanner.domain.response.SettingsResponse
import net.zalrenia.scanner.domain.response.TicketValidateResponse
import net.zalrenia.scanner.domain.response.VersionResponse
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url
import rx.Completable
import rx.Observable
import rx.Single

/**
 * The ticketing API; paths are relative to the base URL.
 */
interface ApiDescription {

    /**
     * Asks the server to publish the check-in and its data to Firebase.
     */
    @POST("ping")
    fun ping(@Query("checkIn") checkInId: String): Completable

    /**
     * Retrofit repeats the checkIn parameter once for each id, so one request pings several
     * check-ins.
     */
    @POST("ping")
    fun ping(@Query("checkIn") checkInIds: Iterable<String>): Completable

    @PUT("scanners/{scannerId}")
    fun saveSettings(@Path("scannerId") scannerId: String?, @Body settings: SettingsWrapper): Observable<SettingsResponse>

    @GET("scanners/{scannerId}")
    fun settings(@Path("scannerId") scannerId: String): Observable<SettingsResponse>

    @GET("tickets/validation")
    fun ticketValidation(@Query("barcode") barcode: String, @Query("checkIn") checkInId: String): Single<TicketValidateResponse>

    @GET("versions")
    fun scannerVersion(): Observable<VersionResponse>

    @GET("checkIns/{checkIn}/note")
    fun scannerNote(@Path("checkIn") checkIn: Long): Observable<NoteResponse>

    @Streaming
    @GET
    fun downloadManual(@Url uri: Uri): Observable<ResponseBody>
}
