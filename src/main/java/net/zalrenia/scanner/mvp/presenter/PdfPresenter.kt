package net.zalrenia.scanner.mvp.presenter

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import javax.inject.Inject
import net.zalrenia.scanner.App
import net.zalrenia.scanner.mvp.presenter.base.BaseRxPresenter
import net.zalrenia.scanner.mvp.view.PdfView
import net.zalrenia.scanner.network.ApiDescription
import okhttp3.ResponseBody
import rx.Observable

/**
 * Presenter for downloading and caching PDF files.
 */
class PdfPresenter : BaseRxPresenter<PdfView>() {

    companion object {
        /**
         * One millisecond less than 730 hours, about 30.4 days; older cached manuals are treated
         * as stale.
         */
        private const val MONTH_IN_MILLIS = 2627999999L

        private const val MANUAL_FILE = "manual"
    }

    @Inject lateinit var api: ApiDescription

    @Inject lateinit var context: Context

    /**
     * User manual file for the current language.
     */
    val manualFile: File by lazy { File("${context.cacheDir.path}${File.separator}${MANUAL_FILE}_${Locale.getDefault().language}.pdf") }

    init {
        App.appComponent.inject(this)
    }

    /**
     * Valid only for an existing, readable regular file modified within MONTH_IN_MILLIS.
     */
    fun fileIsValid(file: File) = file.exists() && file.isFile && file.canRead() && System.currentTimeMillis() - file.lastModified() < MONTH_IN_MILLIS

    /**
     * Download the PDF file from [uri] and notify [PdfView] of the end or an error.
     */
    fun downloadManual(uri: Uri) {
        api.downloadManual(uri)
                .flatMap { savePdf(manualFile, it) }
                .compose(applyIoThread())
                .compose(deliverLatestCache())
                .subscribe({
                    // The file goes to showFile and a download or save error to errorDownload,
                    // each with the attached view.
                    it.split(::showFile, ::errorDownload)
                }, {
                    logCrash(it)
                })
    }

    /**
     * Save the PDF file locally.
     */
    private fun savePdf(file: File, response: ResponseBody): Observable<File> = Observable.fromCallable {
        val bin = response.byteStream()
        // Opening the stream overwrites any previously cached manual.
        val fos = FileOutputStream(file)

        var len = 0
        val buffer = ByteArray(1024)
        try {
            // Copies in 1024-byte chunks until read returns -1, writing only the len bytes
            // actually read.
            while (bin.read(buffer).apply { len = this } != -1) {
                fos.write(buffer, 0, len)
            }
            fos.flush()
        } finally {
            fos.close()
            bin.close()
        }

        // Inside fromCallable, an I/O exception is emitted as onError instead of being thrown.
        file
    }.doOnError {
        // A broken download leaves no partial manual to be taken for a cached one.
        file.delete()
    }

    /**
     * Simple success callback for [PdfView].
     */
    private fun showFile(view: PdfView, file: File) {
        view.showFile(file)
    }

    /**
     * Simple error callback for [PdfView].
     */
    private fun errorDownload(view: PdfView, error: Throwable) {
        view.errorDownload(error)
    }
}
