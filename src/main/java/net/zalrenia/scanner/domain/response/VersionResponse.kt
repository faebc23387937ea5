/*
 * BaseResponse with two nullable version strings, one per named mobile platform.
 */
package net.zalrenia.scanner.domain.response

class VersionResponse : BaseResponse() {
    var android: String? = null
    var ios: String? = null
}
