package net.zalrenia.scanner.domain.response

/**
 * The scanner note of a check-in; null when it has none.
 */
class NoteResponse : BaseResponse() {
    var note: String? = null
}
