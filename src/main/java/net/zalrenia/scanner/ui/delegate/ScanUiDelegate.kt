/*
 * Shows the scanner screen's dialogs, toasts, scan-result view and toolbar text, and drives them
 * from calls made with a presenter and views that the caller passes in. The confirmation dialogs
 * turn the presenter's scanningEnabled off, then each listener turns it back on after setting the
 * result's event and calling the presenter with the outcome. Only one piece of state is kept
 * between calls: a progress dialog opened by showNewCheckInLoading. Most later status methods
 * close it before they show their own output. The path for a ticket scanned at a different
 * check-in can lead into a second confirmation dialog before the result is shown.
 */
package net.zalrenia.scanner.ui.delegate

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import java.util.Locale
import net.zalrenia.scanner.R
import net.zalrenia.scanner.domain.Result
import net.zalrenia.scanner.domain.ScannerLog
import net.zalrenia.scanner.domain.TicketsCount
import net.zalrenia.scanner.helper.Time
import net.zalrenia.scanner.mvp.presenter.ScannerPresenter
import net.zalrenia.scanner.ui.fragment.dialog.TextDialogFragment
import net.zalrenia.scanner.ui.widget.ScanResultView

/**
 * Holds no state besides the loading dialog. Every other method works only on the context,
 * fragment manager, presenter and views passed to it.
 */
class ScanUiDelegate {

    /**
     * Set only by showNewCheckInLoading and closed through dismissDialog. The reference is not
     * cleared after dismissal, so later calls dismiss the same dialog object again.
     */
    private var loadingDialog: ProgressDialog? = null

    /**
     * Warns how long ago the ticket was already scanned. Confirming calls returnTicket and leaves
     * result.event as it was. Dismissing marks the result CONFIRM_RETURN_REFUSED. Both paths then
     * show the result view.
     */
    fun showScanTicketReturn(
        context: Context, fragmentManager: FragmentManager, result: Result,
        scanResultView: ScanResultView, presenter: ScannerPresenter
    ) {
        // The first six entries of this array are passed in order as unit formats to difference.
        // The resource needs at least six items, or indexing throws.
        val timeFormat = context.resources.getStringArray(R.array.time_formats)
        // When result.ticket is null, the safe call passes null as the timestamp to Time.
        val checkoutWarning = context.getString(
            R.string.time_ago,
            Time(Time.ISO8601_FORMAT, result.ticket?.scanned).difference(
                timeFormat[0], timeFormat[1],
                timeFormat[2], timeFormat[3], timeFormat[4], timeFormat[5]
            )
        )
        val title = context.getString(R.string.ticket_checkout_warning_title)
        // The dialog body is the elapsed-time line, a blank line, and then the fixed warning text.
        val dialog = TextDialogFragment.create(
            title,
            "$checkoutWarning\n\n${context.getString(R.string.ticket_checkout_warning_message)}"
        )
        dialog.onTextDialogListener = object : TextDialogFragment.OnTextDialogListener {
            override fun onConfirm(dialog: DialogInterface) {
                dialog.dismiss()
                presenter.returnTicket(result)
                presenter.scanningEnabled = true
                scanResultView.showScanResult(result)
                scanResultView.show()
            }

            override fun onDismiss(dialog: DialogInterface) {
                dialog.dismiss()
                presenter.scanningEnabled = true
                // The event is set before showScanResult so that the view renders the refusal, not
                // the original scan outcome.
                result.event = ScannerLog.Event.CONFIRM_RETURN_REFUSED
                scanResultView.showScanResult(result)
                scanResultView.show()
            }
        }
        // Scanning is paused while this dialog is open. Every exit path turns it back on, so any
        // new callback path must also set scanningEnabled to true. The dialog is not cancelable,
        // so only the two listener callbacks can close it.
        presenter.scanningEnabled = false
        dialog.isCancelable = false
        dialog.show(fragmentManager, "InputEditTextDialogFragment")
    }

    /**
     * Asks whether to accept a ticket from another check-in. Accepting records SCAN_OK and checks
     * the ticket out. Refusing records CONFIRM_REFUSED and reports it through ticketRefused.
     */
    fun showScanFromDifferentCheckIn(
        context: Context, fragmentManager: FragmentManager, result: Result, scanResultView: ScanResultView,
        presenter: ScannerPresenter
    ) {
        presenter.scanningEnabled = false
        showDifferentCheckInConfirmDialog(context, fragmentManager, presenter.confirmScanDifferentCheckinText(result), {
            result.event = ScannerLog.Event.SCAN_OK
            presenter.checkoutTicket(result)
            scanResultView.showScanResult(result)
            presenter.scanningEnabled = true
            scanResultView.show()
        }, {
            result.event = ScannerLog.Event.CONFIRM_REFUSED
            presenter.ticketRefused(result)
            scanResultView.showScanResult(result)
            presenter.scanningEnabled = true
            scanResultView.show()
        })
    }

    /**
     * Works like showScanFromDifferentCheckIn, but when the ticket also needs confirmation,
     * accepting opens a second dialog instead of finishing.
     */
    fun scanFromDifferentCheckInWithConfirm(
        context: Context,
        fragmentManager: FragmentManager,
        result: Result,
        scanResultView: ScanResultView,
        presenter: ScannerPresenter
    ) {
        presenter.scanningEnabled = false
        showDifferentCheckInConfirmDialog(context, fragmentManager, presenter.confirmScanDifferentCheckinText(result), {
            // The chained overload sets scanningEnabled to false again and turns it back on only
            // when the second dialog closes. Scanning therefore stays off across both dialogs.
            if (result.needsConfirmation) {
                showScanTicketConfirm(context, fragmentManager, result, scanResultView, presenter)
            } else {
                // Here acceptance is recorded as CONFIRM_ACCEPTED, whereas
                // showScanFromDifferentCheckIn records SCAN_OK.
                result.event = ScannerLog.Event.CONFIRM_ACCEPTED
                presenter.checkoutTicket(result)
                scanResultView.showScanResult(result)
                presenter.scanningEnabled = true
                scanResultView.show()
            }
        }, {
            result.event = ScannerLog.Event.CONFIRM_REFUSED
            presenter.ticketRefused(result)
            scanResultView.showScanResult(result)
            presenter.scanningEnabled = true
            scanResultView.show()
        })
    }

    /**
     * Adapts two lambdas to the dialog listener. The dialog is always dismissed before the
     * matching lambda runs, so a lambda that opens a new dialog does so after this one is gone.
     */
    private fun showDifferentCheckInConfirmDialog(
        context: Context, fragmentManager: FragmentManager, message: CharSequence,
        onConfirm: () -> Unit, onDismiss: () -> Unit
    ) {
        showScanTicketConfirm(context, fragmentManager, message, object : TextDialogFragment.OnTextDialogListener {
            override fun onConfirm(dialog: DialogInterface) {
                dialog.dismiss()
                onConfirm()
            }

            override fun onDismiss(dialog: DialogInterface) {
                dialog.dismiss()
                onDismiss()
            }
        })
    }

    /**
     * Builds the message from presenter.confirmScanText. Acceptance checks the ticket out and
     * refusal goes to ticketRefused; both show the result and re-enable scanning.
     */
    fun showScanTicketConfirm(
        context: Context,
        fragmentManager: FragmentManager,
        result: Result,
        scanResultView: ScanResultView,
        presenter: ScannerPresenter
    ) {
        presenter.scanningEnabled = false
        showScanTicketConfirm(context, fragmentManager, presenter.confirmScanText(result), object : TextDialogFragment.OnTextDialogListener {
            override fun onConfirm(dialog: DialogInterface) {
                dialog.dismiss()
                result.event = ScannerLog.Event.CONFIRM_ACCEPTED
                presenter.checkoutTicket(result)
                scanResultView.showScanResult(result)
                presenter.scanningEnabled = true
                scanResultView.show()
            }

            override fun onDismiss(dialog: DialogInterface) {
                dialog.dismiss()
                result.event = ScannerLog.Event.CONFIRM_REFUSED
                presenter.ticketRefused(result)
                scanResultView.showScanResult(result)
                presenter.scanningEnabled = true
                scanResultView.show()
            }
        })
    }

    /**
     * Base dialog builder with a fixed title. The confirmTitle argument is used as the body text.
     * It does not touch scanningEnabled, so callers must turn scanning off and their listener must
     * turn it back on.
     */
    fun showScanTicketConfirm(
            context: Context,
            fragmentManager: FragmentManager,
            confirmTitle: CharSequence,
            listener: TextDialogFragment.OnTextDialogListener
    ) {
        val title = context.getString(R.string.ticket_confirm_warning_title)
        val dialog = TextDialogFragment.create(title, confirmTitle)
        dialog.onTextDialogListener = listener
        dialog.isCancelable = false
        // Every dialog here is shown under this same tag.
        dialog.show(fragmentManager, "InputEditTextDialogFragment")
    }

    /**
     * Asks whether to replace the current check-in with the one scanned. Scanning is re-enabled on
     * both paths, and only confirmation reloads.
     */
    fun showScanReplaceCheckIn(
        context: Context,
        fragmentManager: FragmentManager,
        result: Result,
        presenter: ScannerPresenter,
    ) {
        val title = context.getString(R.string.checkin_replace_warning_title)
        val message = context.getString(R.string.checkin_replace_warning_message)
        val dialog = TextDialogFragment.create(title, message)
        dialog.onTextDialogListener = object : TextDialogFragment.OnTextDialogListener {
            override fun onConfirm(dialog: DialogInterface) {
                dialog.dismiss()
                presenter.scanningEnabled = true
                // result.data must not be null when the user confirms; the !! throws a
                // NullPointerException otherwise.
                presenter.reloadLinkData(result.data!!)
            }

            override fun onDismiss(dialog: DialogInterface) {
                dialog.dismiss()
                presenter.scanningEnabled = true
            }
        }

        dialog.isCancelable = false
        presenter.scanningEnabled = false
        dialog.show(fragmentManager, "InputEditTextDialogFragment")
    }

    fun checkInDownloading(context: Context) {

    }

    fun ticketsDownloading(context: Context) {

    }

    fun showConnectionError(
            context: Context,
            fragmentManager: FragmentManager,
            presenter: ScannerPresenter
    ) {
        val title = context.getString(R.string.connection_error_title)
        val message = context.getString(R.string.connection_error_message)
        // This overload takes a custom confirm-button label plus two more arguments, unlike the
        // two-argument form used elsewhere.
        val dialog = TextDialogFragment.create(title, message,
            context.getString(R.string.connection_error_ok_button), "", true)
        // Both callbacks only close the dialog and re-enable scanning. Nothing is retried.
        dialog.onTextDialogListener = object : TextDialogFragment.OnTextDialogListener {
            override fun onConfirm(dialog: DialogInterface) {
                dialog.dismiss()
                presenter.scanningEnabled = true
            }

            override fun onDismiss(dialog: DialogInterface) {
                dialog.dismiss()
                presenter.scanningEnabled = true
            }
        }

        dialog.isCancelable = false
        presenter.scanningEnabled = false
        dialog.show(fragmentManager, "InputEditTextDialogFragment")
    }

    /**
     * Writes current check-in progress, and the overall totals in parentheses when given. For
     * example, checked 12 of 40 and overall 30 of 100 gives "12/40 (30/100)".
     */
    fun updateCurrentState(ticketCountView: TextView, currentCheckIn: TicketsCount, all: TicketsCount?) {
        ticketCountView.text = String.format(Locale.getDefault(), "%d/%d", currentCheckIn.checked, currentCheckIn.all)
        if (all != null) {
            // Appended after the text set above, so the overall count always follows the current
            // one.
            ticketCountView.append(String.format(" (%d/%d)", all.checked, all.all))
        }
    }

    /**
     * Closes any earlier loading dialog first, because the field can track only one. The new
     * dialog cannot be cancelled by the user and stays open until a later status call dismisses
     * it.
     */
    fun showNewCheckInLoading(context: Context) {
        dismissDialog()
        loadingDialog = ProgressDialog(context)
        loadingDialog?.let {
            it.setMessage(context.getString(R.string.scan_new_link_loading))
            it.setCancelable(false)
            it.show()
        }

    }

    fun newCheckInLoaded(scanResultView: ScanResultView) {
        dismissDialog()
        // Builds a result for the loaded link, with SUCCESS state, LOAD_LINK type and an empty
        // string argument. Its event is set to SCAN_LINK so the view treats it as a link scan.
        scanResultView.showScanResult(Result(Result.State.SUCCESS, Result.Type.LOAD_LINK, "").apply { event = ScannerLog.Event.SCAN_LINK })
        scanResultView.show()
    }

    fun scanSuccess(scanResultView: ScanResultView, result: Result) {
        dismissDialog()
        scanResultView.showScanResult(result)
        scanResultView.show()
    }

    fun scanFailed(scanResultView: ScanResultView) {
        dismissDialog()
        // Failures carry no scan data, so a FAILED result of UNKNOWN type with an empty string is
        // shown.
        scanResultView.showScanResult(Result(Result.State.FAILED, Result.Type.UNKNOWN, ""))
        scanResultView.show()
    }

    fun scanUnknown(scanResultView: ScanResultView, result: Result) {
        dismissDialog()
        scanResultView.showScanResult(result)
        scanResultView.show()
    }

    /**
     * This and the next three toast methods close the loading dialog first, then show a long toast
     * with their own message.
     */
    fun downloadingDataFailed(context: Context) {
        dismissDialog()
        Toast.makeText(context, R.string.scan_new_link_failed, Toast.LENGTH_LONG).show()
    }

    fun nonExistingCheckIn(context: Context) {
        dismissDialog()
        Toast.makeText(context, R.string.scan_new_not_found, Toast.LENGTH_LONG).show()
    }

    fun firebaseTimeout(context: Context) {
        dismissDialog()
        Toast.makeText(context, R.string.scan_new_timeout, Toast.LENGTH_LONG).show()
    }

    fun dataInconsistency(context: Context) {
        dismissDialog()
        Toast.makeText(context, R.string.scan_new_data_inconsistency, Toast.LENGTH_LONG).show()
    }

    /**
     * Unlike the other toast methods, this leaves any loading dialog open and uses a short toast.
     */
    fun noInternet(context: Context) {
        Toast.makeText(context, context.getString(R.string.check_in_no_internet), Toast.LENGTH_SHORT).show()
    }

    fun ticketsDownloadingFinish() {
        dismissDialog()
    }

    /**
     * The toolbar must contain all three text view ids. A missing one fails the non-null TextView
     * declaration and throws. The title is always written, even when null, while a null subtitle
     * or third row hides that view.
     */
    fun setupToolbar(toolbar: Toolbar, title: String? = null, subtitle: String? = null, thirdRow: String? = null) {
        val tvTitle: TextView = toolbar.findViewById(R.id.txt_toolbar_title)
        val tvSubtitle: TextView = toolbar.findViewById(R.id.txt_toolbar_subtitle)
        val tvThirdRow: TextView = toolbar.findViewById(R.id.txt_toolbar_checkout)

        tvTitle.text = title

        if (subtitle == null) {
            tvSubtitle.visibility = View.GONE
        } else {
            tvSubtitle.text = subtitle
            tvSubtitle.visibility = View.VISIBLE
        }

        if (thirdRow == null) {
            tvThirdRow.visibility = View.GONE
        } else {
            tvThirdRow.text = thirdRow
            tvThirdRow.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing if no loading dialog has been created yet.
     */
    private fun dismissDialog() {
        loadingDialog?.dismiss()
    }

}
