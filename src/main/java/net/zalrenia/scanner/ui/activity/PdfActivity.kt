/*
 * Shows a manual PDF, using the presenter's stored file when the presenter accepts it. Otherwise
 * it downloads the file from the intent's data URI while a progress bar is visible. The presenter
 * reports back through the PdfView methods: showFile renders the document and hides the progress
 * bar, and either failure shows a non-cancelable dialog whose OK button closes the activity.
 */
package net.zalrenia.scanner.ui.activity

import android.graphics.Paint
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import java.io.File
import net.zalrenia.scanner.R
import net.zalrenia.scanner.databinding.ActivityPdfBinding
import net.zalrenia.scanner.dpToPx
import net.zalrenia.scanner.mvp.presenter.PdfPresenter
import net.zalrenia.scanner.mvp.view.PdfView
import net.zalrenia.scanner.ui.activity.base.BasePresenterActivity
import nucleus.factory.RequiresPresenter

@RequiresPresenter(PdfPresenter::class)
class PdfActivity:
    BasePresenterActivity<PdfPresenter>(), PdfView {

    companion object {
        /**
         * Gap between pages; showFile also converts it with dpToPx for the drawn filler rectangle.
         */
        private const val SPACING = 8
    }

    private lateinit var binding: ActivityPdfBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPdfBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarLayout.widgetToolbar)
        supportActionBar?.apply {
            title = getString(R.string.manual)
            setDisplayHomeAsUpEnabled(true)
        }
        // When no valid file exists, intent.data must be non-null, or the !! throws a
        // NullPointerException.
        if(presenter.fileIsValid(presenter.manualFile)) {
            showFile(presenter.manualFile)
        } else {
            binding.widgetProgress.visibility = View.VISIBLE
            presenter.downloadManual(intent.data!!)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Wraps the home item in a nullable so let runs back navigation and returns true; any
        // other item falls through to the superclass.
        return (if (item.itemId == android.R.id.home) item else null)?.let { onBackPressed(); true } ?: super.onOptionsItemSelected(item)
    }

    override fun showFile(file: File) {
        val paint = Paint().apply {
            // Opaque light gray; toInt keeps the full ARGB bits, with the alpha making the Int
            // negative.
            color = 0xFFF5F5F5.toInt()
            style = Paint.Style.FILL
        }
        val spacing = dpToPx(SPACING)
        binding.widgetPdf.fromFile(file)
                .spacing(SPACING)
                .onDrawAll { canvas, pageWidth, pageHeight, _ ->
                    // fill the gap below each page
                    canvas.drawRect(0F, pageHeight, pageWidth, pageHeight + spacing, paint)
                }
                .load()
        // On the stored-file path the progress bar was never made visible, so hiding it here is
        // harmless.
        binding.widgetProgress.visibility = View.INVISIBLE
    }

    override fun errorDownload(error: Throwable) {
        error.printStackTrace()
        // Not cancelable, so OK is the only way out, and it finishes the activity.
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.checkin_replace_warning_title)
                .setMessage(R.string.manual_download_error)
                .setPositiveButton(R.string.button_ok) { _, _ ->
                    finish()
                }
                .show()
    }

    override fun noInternetConnection() {
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.checkin_replace_warning_title)
                .setMessage(R.string.manual_download_no_internet)
                .setPositiveButton(R.string.button_ok) { _, _ ->
                    finish()
                }
                .show()
    }
}
