package net.zalrenia.scanner.domain.response

/**
 * status stays 200 unless the body carries one or the caller sets it.
 */
open class BaseResponse {
    var status: Int = 200
}
