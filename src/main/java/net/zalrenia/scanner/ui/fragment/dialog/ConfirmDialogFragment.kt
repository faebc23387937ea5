/*
 * Shows a yes/no alert whose title, message and confirm label come from the arguments bundle that
 * newInstance fills, and reports the choice as true or false through a listener. The message is
 * wrapped in a span that deepens each line's descent before it goes into the builder. The listener
 * sits in a plain field, not in the arguments, so a fragment rebuilt from saved state reports
 * nothing until it is set again.
 */
package net.zalrenia.scanner.ui.fragment.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LineHeightSpan
import androidx.fragment.app.DialogFragment
import net.zalrenia.scanner.R

class ConfirmDialogFragment : DialogFragment() {

    private var onConfirmDialogListener: OnConfirmDialogListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())

        val textSpan = SpannableString(arguments?.getCharSequence(EXTRA_MESSAGE))

        // Stretch the space below each line of the message by half
        textSpan.setSpan(
            LineHeightSpan { _, _, _, _, _, fm ->
                fm.descent = (fm.descent * 1.5f).toInt()
            },
            0,
            textSpan.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        builder.setMessage(textSpan)
        builder.setTitle(arguments?.getCharSequence(EXTRA_TITLE))

        builder.setPositiveButton(arguments?.getCharSequence(EXTRA_CONFIRM)) { _: DialogInterface, _: Int ->
            onConfirmDialogListener?.onConfirmResult(true)
        }

        // Close uses a fixed string resource rather than an argument, and it dismisses before
        // reporting false.
        builder.setNegativeButton(R.string.close) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            onConfirmDialogListener?.onConfirmResult(false)
        }
        return builder.create()
    }

    fun setOnConfirmDialogListener(onConfirmDialogListener: OnConfirmDialogListener) {
        this.onConfirmDialogListener = onConfirmDialogListener
    }

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_MESSAGE = "message"
        private const val EXTRA_CONFIRM = "confirm"

        val TAG: String = ConfirmDialogFragment::class.java.name

        fun newInstance(
            title: CharSequence,
            message: CharSequence,
            confirmText: CharSequence
        ) = ConfirmDialogFragment().apply {
            // The values go in the arguments bundle so onCreateDialog can read them again after
            // the fragment is recreated.
            arguments = Bundle().apply {
                putCharSequence(EXTRA_TITLE, title)
                putCharSequence(EXTRA_MESSAGE, message)
                putCharSequence(EXTRA_CONFIRM, confirmText)
            }
        }
    }
}
