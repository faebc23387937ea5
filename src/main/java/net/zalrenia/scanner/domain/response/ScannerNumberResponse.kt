/*
 * BaseResponse with a nullable index and a flag that defaults to false.
 */
package net.zalrenia.scanner.domain.response

class ScannerNumberResponse : BaseResponse() {
    var index: Long? = null
    var isNew = false
}
