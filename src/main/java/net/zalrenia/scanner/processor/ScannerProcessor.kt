/*
 * Sorts scanned text into types. An https link whose host is one of the two environments or
 * matches the subdomain pattern, and whose path contains the check-in report path, is a load link.
 * Any other text of 1 to 255 characters is a ticket, and the rest stays UNKNOWN.
 * parseLinkInformation reads the check-in id and hash from such a link.
 */
package net.zalrenia.scanner.processor

import android.net.Uri
import java.util.regex.Pattern
import net.zalrenia.scanner.App
import net.zalrenia.scanner.domain.LinkData
import net.zalrenia.scanner.domain.Result
import net.zalrenia.scanner.interactor.CheckInStorageInteractor

class ScannerProcessor {

    fun parseLinkInformation(data: String): LinkData {
        val uri = Uri.parse(data)
        // Both query parameters are force-unwrapped, so a link without either one throws.
        val checkInId = uri.getQueryParameter("checkInId")!!
        val hash = uri.getQueryParameter("hash")!!
        return LinkData(checkInId, hash)
    }

    fun processType(scanData: String, checkInStorage: CheckInStorageInteractor): Int {
        var result = Result.Type.UNKNOWN
        if (scanData.startsWith("https://")) {
            val uri = Uri.parse(scanData)
            // This is set for every https scan, even one later classified as a ticket.
            checkInStorage.isDev = uri.host == App.ENVIRONMENT_DEV
            val host = uri.host
            // Accepts either environment's host and any host the pattern matches.
            val isGooutLink = host == App.ENVIRONMENT_PROD || host == App.ENVIRONMENT_DEV || host != null && host.matches(".*\\.goout\\.net".toRegex())
            if (uri.path != null && uri.path!!.contains("/reporting/checkin.xml") && isGooutLink) {
                return Result.Type.LOAD_LINK
            }
        }

        for (format in ticketFormats) {
            val pattern = Pattern.compile(format)
            if (pattern.matcher(scanData).matches()) {
                result = Result.Type.TICKET
                break
            }
        }
        return result
    }

    companion object {
        private val ticketFormats = arrayOf("^.{1,255}\$")
    }

}
