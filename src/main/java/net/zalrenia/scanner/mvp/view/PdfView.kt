/*
 * Shows a file, or reports a failed download or no connection.
 */
package net.zalrenia.scanner.mvp.view

import java.io.File

interface PdfView {

    fun showFile(file: File)

    fun errorDownload(error: Throwable)

    fun noInternetConnection()
}
