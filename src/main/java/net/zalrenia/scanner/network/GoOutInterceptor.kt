package net.zalrenia.scanner.network

import net.zalrenia.scanner.App
import net.zalrenia.scanner.interactor.ScannerInfo
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Puts the scanner's identity and the environment it works in on every API request.
 */
class GoOutInterceptor(private val scannerInfo: ScannerInfo) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
                .header("X-Scanner-Version", scannerInfo.scannerVersion.toString())
                .header("X-Scanner-Environment", App.scannerEnvironment)
        // OkHttp rejects a null header value, so a missing id is left out.
        scannerInfo.scannerId?.let { builder.header("X-Scanner-Id", it) }
        return chain.proceed(builder.build())
    }
}
