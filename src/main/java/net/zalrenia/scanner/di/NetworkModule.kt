/*
 * Builds the two HTTP stacks. A shared OkHttpClient with GoOutInterceptor backs the main-API
 * Retrofit, which uses the serializeNulls Gson. A separate client with FirebaseInterceptor backs a
 * Retrofit rooted at the Firebase database URL. The two Retrofits are told apart by the @Named
 * qualifiers in the companion object, and each one creates one service interface. The shared
 * client is also passed to NetworkChangeReceiver.
 */
package net.zalrenia.scanner.di

import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import net.zalrenia.scanner.interactor.ScannerInfo
import net.zalrenia.scanner.network.ApiDescription
import net.zalrenia.scanner.network.FbApiDescription
import net.zalrenia.scanner.network.FirebaseInterceptor
import net.zalrenia.scanner.network.GoOutInterceptor
import net.zalrenia.scanner.receiver.NetworkChangeReceiver
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetworkModule {

    @Provides
    @Singleton
    internal fun provideOkHttpClient(scannerInfo: ScannerInfo): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // An application interceptor sees each logical call once, before OkHttp follows redirects
        // or retries.
        builder.addInterceptor(GoOutInterceptor(scannerInfo))
        // Each phase is limited to 10000 ms, and exceeding it fails the call instead of letting it
        // wait.
        builder.connectTimeout(10000, TimeUnit.MILLISECONDS)
        builder.readTimeout(10000, TimeUnit.MILLISECONDS)
        builder.writeTimeout(10000, TimeUnit.MILLISECONDS)


        return builder.build()
    }

    @Provides
    @Named(GOOUT_API_CLIENT)
    @Singleton
    internal fun provideRetrofit(client: OkHttpClient, gson: Gson): Retrofit {
        val builder = Retrofit.Builder()
        // Lets ApiDescription methods return RxJava 1 types such as Observable; without it
        // Retrofit rejects those return types.
        builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        builder.addConverterFactory(GsonConverterFactory.create(gson))

        builder.client(client)
        // Read from the scanner.api.url system property, with a fixed default when the property is
        // unset. Retrofit rejects a base URL whose path does not end in '/'.
        builder.baseUrl(System.getProperty("scanner.api.url", "https://api.example/"))

        return builder.build()
    }

    // Firebase REST client, rooted at the database reference URL
    @Provides
    @Named(FB_API_CLIENT)
    @Singleton
    internal fun provideFbRetrofit(database: FirebaseDatabase): Retrofit {
        val clientBuilder = OkHttpClient.Builder()
        // A network interceptor runs once per request actually sent, so redirects and follow-ups
        // pass through it again.
        clientBuilder.addNetworkInterceptor(FirebaseInterceptor())
        clientBuilder.connectTimeout(10000, TimeUnit.MILLISECONDS)
        clientBuilder.readTimeout(10000, TimeUnit.MILLISECONDS)

        val builder = Retrofit.Builder()
        // This is a default Gson, not the injected one, so null fields are dropped from bodies
        // here, unlike on the main API.
        builder.addConverterFactory(GsonConverterFactory.create())
        builder.client(clientBuilder.build())
        // The root reference prints as the database URL, so the Firebase service paths resolve
        // against the database root.
        builder.baseUrl(database.reference.toString())

        return builder.build()
    }

    @Provides
    @Singleton
    internal fun provideGson(): Gson {
        // Null properties are written as explicit JSON nulls instead of being omitted.
        return GsonBuilder().serializeNulls().create()
    }

    @Provides
    @Singleton
    internal fun provideApiDescription(@Named(GOOUT_API_CLIENT) retrofit: Retrofit): ApiDescription {
        return retrofit.create(ApiDescription::class.java)
    }

    @Provides
    @Singleton
    internal fun provideFbDescription(@Named(FB_API_CLIENT) retrofit: Retrofit): FbApiDescription {
        return retrofit.create(FbApiDescription::class.java)
    }

    /**
     * No scope here: every request calls getInstance, which returns the default app's database
     * instance.
     */
    @Provides
    internal fun provideFirebaseDatabase(): FirebaseDatabase {
        return FirebaseDatabase.getInstance()
    }

    @Provides
    @Singleton
    internal fun provideNetworkChangeReceiver(client: OkHttpClient): NetworkChangeReceiver {
        return NetworkChangeReceiver(client)
    }

    companion object {
        const val GOOUT_API_CLIENT = "goout_rulez"
        const val FB_API_CLIENT = "fb_client"
    }
}
