/*
 * Shows one ticket's details and lets the operator scan or return it by hand, with
 * TicketDetailPresenter (attached through the RequiresPresenter annotation) making the decisions.
 * The fragment arguments go to the presenter in onCreate, and the presenter calls back through the
 * view methods to fill the screen, ask for confirmation or report results. The action button calls
 * doTicketAction, and the OK button of each confirmation dialog calls presenter.scan. Scan and
 * give-out results reach the user only through MainActivity.showResult, so nothing is shown when
 * another activity hosts the fragment. The view binding exists only between onCreateView and
 * onDestroyView.
 */
package net.zalrenia.scanner.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import net.zalrenia.scanner.R
import net.zalrenia.scanner.contextAndFragmentManager
import net.zalrenia.scanner.databinding.FragmentTicketDetailBinding
import net.zalrenia.scanner.domain.CheckIn
import net.zalrenia.scanner.domain.Result
import net.zalrenia.scanner.domain.ScannerLog
import net.zalrenia.scanner.domain.SeatBlock
import net.zalrenia.scanner.domain.Ticket
import net.zalrenia.scanner.domain.TicketDetailHolder
import net.zalrenia.scanner.helper.Time
import net.zalrenia.scanner.mvp.presenter.TicketDetailPresenter
import net.zalrenia.scanner.mvp.view.TicketDetailView
import net.zalrenia.scanner.ui.activity.MainActivity
import net.zalrenia.scanner.ui.delegate.ScanUiDelegate
import net.zalrenia.scanner.ui.fragment.base.BaseFragment
import net.zalrenia.scanner.ui.fragment.base.BasePresenterFragment
import net.zalrenia.scanner.ui.fragment.dialog.TextDialogFragment
import nucleus.factory.RequiresPresenter

@RequiresPresenter(TicketDetailPresenter::class)
class TicketDetailFragment : BasePresenterFragment<TicketDetailPresenter>(), TicketDetailView {

    /**
     * Non-null only while the view exists; reading binding before onCreateView or after
     * onDestroyView throws a NullPointerException.
     */
    private var _binding: FragmentTicketDetailBinding? = null

    private val binding
        get() = _binding!!

    /**
     * Builds the dialog used by confirmScan.
     */
    private val scanUiDelegate = ScanUiDelegate()

    override val title: CharSequence
        get() = getString(R.string.ticket_detail_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments are null, presenter.init is skipped, which can happen through
        // newInstance(args) with a null bundle.
        arguments?.let { arguments -> presenter.init(arguments, savedInstanceState) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentTicketDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbarLayout.widgetToolbar.setTitle(title)
        binding.toolbarLayout.widgetToolbar.setNavigationIcon(R.drawable.ic_back_button)
        binding.toolbarLayout.widgetToolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        binding.btnAction.setOnClickListener {
            presenter.doTicketAction()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item triggers back navigation but is still passed to super, and super's result
        // is returned.
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep the destroyed view hierarchy alive.
        _binding = null
    }

    /**
     * Fills every field from the holder, then hides the progress view and reveals the content
     * wrapper as the last step.
     */
    override fun showTicket(data: TicketDetailHolder) {
        val ticket: Ticket = data.ticket
        binding.textTicket.text = ticket.barcodeId
        showTicketState(data)
        // The count includes the parent ticket, so a ticket with 2 child objects and deal "Adult"
        // shows "3x Adult".
        binding.textCategory.text = if (data.ticket.childObjects?.isNotEmpty() == true) {
            "${(data.ticket.childObjects?.size ?: 0) + 1}x ${data.deal.name}"
        } else {
            data.deal.name
        }
        // The discount name is appended after an en dash, giving for example "3x Adult – Student";
        // a discount without a name adds nothing.
        if (data.discount != null) {
            data.discount?.name?.let {
                binding.textCategory.append(" – ")
                binding.textCategory.append(it)
            }
        }
        // A seat index above zero marks a seated ticket. Child seats are listed one per line, but
        // only when the parent is seated and only for children whose own index is above zero.
        if (data.ticket.seatIndex > 0) {
            binding.textSeatName.visibility = View.VISIBLE
            binding.textSeatName.text = formatSeatBlock(data.seatBlock, data.ticket)
            data.ticket.childObjects?.forEach {
                if (it.ticket.seatIndex > 0) {
                    binding.textSeatName.append("\n" + formatSeatBlock(it.seatBlock, it.ticket))
                }
            }
        } else {
            binding.textSeatName.visibility = View.GONE
        }
        // The name is built as "Last First". When only one part is present it is shown without a
        // space, and when both are empty the whole row is hidden.
        val hasFirstName = !TextUtils.isEmpty(ticket.firstName)
        val hasLastName = !TextUtils.isEmpty(ticket.lastName)
        if (hasFirstName || hasLastName) {
            binding.layoutPersonName.visibility = View.VISIBLE
            val builder = StringBuilder()
            if (hasLastName) {
                builder.append(ticket.lastName)
            }
            if (hasFirstName) {
                if (builder.isNotEmpty()) {
                    builder.append(" ")
                }
                builder.append(ticket.firstName)
            }
            binding.textName.text = builder
        } else {
            binding.layoutPersonName.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(ticket.phone)) {
            binding.layoutPhone.visibility = View.VISIBLE
            binding.textPhone.text = ticket.phone
        } else {
            binding.layoutPhone.visibility = View.GONE
        }
        binding.viewProgress.visibility = View.GONE
        binding.layoutWrapper.visibility = View.VISIBLE
    }

    /**
     * Picks one of three formats. A blank or missing block name gives the short form with only the
     * seat index. A block with rows gives the block name, row and index. Otherwise the block name
     * and index are shown.
     */
    private fun formatSeatBlock(seatBlock: SeatBlock?, ticket: Ticket): String {
        return if (seatBlock?.name.isNullOrBlank()) {
            getString(R.string.seat_string_lite, ticket.seatIndex)
        } else {
            if (seatBlock?.hasRows == true) {
                getString(R.string.seat_string_rows, seatBlock.name, ticket.seatRow, ticket.seatIndex)
            } else {
                getString(R.string.seat_string, seatBlock?.name, ticket.seatIndex)
            }
        }
    }

    /**
     * The error is only recorded in Crashlytics and printed; the user sees nothing.
     */
    override fun showError(error: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(error)
        error.printStackTrace()
    }

    /**
     * A return is confirmed through the same presenter.scan call as a scan. Cancel only dismisses
     * the dialog.
     */
    override fun confirmToReturn() {
        val dialog = TextDialogFragment.create(
                getString(R.string.dialog_confirm_title),
                getString(R.string.dialog_confirm_return_message),
                getString(R.string.button_ok),
                getString(R.string.button_cancel)
        )
        dialog.onTextDialogListener = object : TextDialogFragment.OnTextDialogListener {
            override fun onDismiss(dialog: DialogInterface) {
                dialog.dismiss()
            }

            override fun onConfirm(dialog: DialogInterface) {
                dialog.dismiss()
                presenter.scan()
            }
        }
        // All three confirmation dialogs use this same tag.
        dialog.show(requireFragmentManager(), "InputEditTextDialogFragment")
    }

    override fun confirmToScan() {
        val dialog = TextDialogFragment.create(
                getString(R.string.dialog_confirm_title),
                getString(R.string.dialog_confirm_scan_message),
                getString(R.string.button_ok),
                getString(R.string.button_cancel)
        )
        dialog.onTextDialogListener = object : TextDialogFragment.OnTextDialogListener {
            override fun onDismiss(dialog: DialogInterface) {
                dialog.dismiss()
            }

            override fun onConfirm(dialog: DialogInterface) {
                dialog.dismiss()
                presenter.scan()
            }
        }
        dialog.show(requireFragmentManager(), "InputEditTextDialogFragment")
    }

    /**
     * Both start times are formatted as a numeric date with year and 24-hour time. The !!
     * operators throw when either check-in has no schedule or no start time. The message receives
     * the ticket's start first and the current start second.
     */
    override fun confirmToScanDifferentTimeslot(current: CheckIn, ticketCheckIn: CheckIn) {
        val currentCheckInStart = DateUtils.formatDateTime(requireContext(), current.schedule!!.startTime!!.toMillitime(), DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_24HOUR or DateUtils.FORMAT_NUMERIC_DATE)
        val ticketCheckInStart = DateUtils.formatDateTime(requireContext(), ticketCheckIn.schedule!!.startTime!!.toMillitime(), DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_24HOUR or DateUtils.FORMAT_NUMERIC_DATE)
        val dialog = TextDialogFragment.create(
                getString(R.string.ticket_confirm_warning_title),
                getString(R.string.alert_different_checkin_with_time_confirm_message, ticketCheckInStart, currentCheckInStart),
                getString(R.string.button_ok),
                getString(R.string.button_cancel)
        )
        dialog.onTextDialogListener = object : TextDialogFragment.OnTextDialogListener {
            override fun onDismiss(dialog: DialogInterface) {
                dialog.dismiss()
            }

            override fun onConfirm(dialog: DialogInterface) {
                dialog.dismiss()
                presenter.scan()
            }
        }
        dialog.show(requireFragmentManager(), "InputEditTextDialogFragment")
    }

    /**
     * If contextAndFragmentManager returns null, no dialog appears and the result is never shown.
     */
    override fun confirmScan(result: Result, confirmTitle: CharSequence) {
        val pair = contextAndFragmentManager()
        if (pair != null) {
            val (context, manager) = pair
            scanUiDelegate.showScanTicketConfirm(context, manager, confirmTitle, object : TextDialogFragment.OnTextDialogListener {
                override fun onConfirm(dialog: DialogInterface) {
                    dialog.dismiss()
                    // event code for a confirmed scan
                    result.event = ScannerLog.Event.CONFIRM_ACCEPTED
                    // The ticket is scanned only on confirm, before the result is handed to the
                    // activity. On dismiss only the refused result is shown.
                    presenter.scanTicket()
                    if (activity is MainActivity) {
                        (activity as MainActivity?)!!.showResult(result)
                    }
                }

                override fun onDismiss(dialog: DialogInterface) {
                    dialog.dismiss()
                    // event code for a dismissed scan confirmation
                    result.event = ScannerLog.Event.CONFIRM_REFUSED
                    if (activity is MainActivity) {
                        (activity as MainActivity?)!!.showResult(result)
                    }
                }
            })
        }
    }

    /**
     * The result is dropped when the host is not MainActivity.
     */
    override fun giveOutSuccess(result: Result) {
        if (activity is MainActivity) {
            (activity as MainActivity?)!!.showResult(result)
        }
    }

    override fun scanSuccess(result: Result) {
        if (activity is MainActivity) {
            (activity as MainActivity?)!!.showResult(result)
        }
    }

    /**
     * The failure is recorded only in Crashlytics, with no feedback on screen.
     */
    override fun scanFailed(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    /**
     * The date is hidden first so that it appears only for scanned tickets. Cancelled wins over
     * scanned: the button is disabled. A scanned ticket enables the return button only when its
     * deal is returnable. An unscanned one shows as paid with an enabled scan button.
     */
    private fun showTicketState(data: TicketDetailHolder) {
        binding.textDate.visibility = View.GONE
        if (presenter.isCancelled(data.ticket)) {
            binding.textState.setText(R.string.state_cancelled)
            binding.btnAction.setText(R.string.state_cancelled)
            binding.btnAction.isEnabled = false
        } else {
            if (presenter.isScanned(data.ticket)) {
                if (presenter.isReturnable(data.deal)) {
                    binding.btnAction.isEnabled = true
                    binding.btnAction.setText(R.string.return_ticket_manually)
                } else {
                    binding.btnAction.isEnabled = false
                    binding.btnAction.setText(R.string.non_returnable_ticket)
                }
                binding.textState.setText(R.string.state_scanned)
                binding.textDate.visibility = View.VISIBLE
                binding.textDate.text = Time(Time.ISO8601_FORMAT, data.ticket.scanned).toPrettyString()
            } else {
                binding.btnAction.isEnabled = true
                binding.btnAction.setText(R.string.scan_ticket_manually)
                binding.textState.setText(R.string.state_paid)
            }
        }
    }

    /**
     * Left empty because the toolbar is set up from the binding in onViewCreated.
     */
    override fun setupActionBar(ab: ActionBar) {
    }

    companion object {

        const val TAG = "TicketDetailFragment"
        const val TICKET_ID_ARG = "ticket_id"

        /**
         * Only the barcode id is stored, under TICKET_ID_ARG.
         */
        fun newInstance(ticket: Ticket): BaseFragment {
            val fragment = TicketDetailFragment()
            val bundle = Bundle()
            bundle.putString(TICKET_ID_ARG, ticket.barcodeId)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * The bundle is passed on unchanged and may be null.
         */
        fun newInstance(args: Bundle?): BaseFragment {
            val fragment = TicketDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
