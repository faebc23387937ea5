package net.zalrenia.scanner.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Firebase's REST API serves a location at its path with ".json" appended; this adds it to the
 * last path segment.
 */
class FirebaseInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url()
        val last = url.pathSize() - 1
        val jsonUrl = url.newBuilder().setPathSegment(last, url.pathSegments()[last] + ".json").build()
        return chain.proceed(request.newBuilder().url(jsonUrl).build())
    }
}
