/*
 * Builds a dialog from a custom layout that shows a title, a message and up to two buttons. It
 * reads all of its content from the arguments bundle that create fills in. Taps are reported to
 * onTextDialogListener: the positive button calls onConfirm and leaves the dialog open. The
 * negative button dismisses the dialog and then calls onDismiss, and a cancel also calls
 * onDismiss. The listener is held only in the field and not in the arguments, so a fragment the
 * system rebuilds starts with no listener until the caller sets it again.
 */
package net.zalrenia.scanner.ui.fragment.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import net.zalrenia.scanner.R

class TextDialogFragment : DialogFragment() {

    /**
     * When this is null, the negative button still closes the dialog, but the positive button does
     * nothing.
     */
    var onTextDialogListener: OnTextDialogListener? = null

    companion object {
        const val TAG = "InputEditTextDialogFragment"

        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_POSITIVE = "positive"
        private const val ARG_NEGATIVE = "negative"
        private const val ARG_HIDE_NEGATIVE = "hide_negative"

        /**
         * When a button text is null, putCharSequence stores null, and onCreateDialog then keeps
         * the text the layout already gives that button. hideNegativeButton only sets the negative
         * button's visibility and does not remove its click handler.
         */
        fun create(
            title: CharSequence,
            message: CharSequence,
            positiveButtonText: CharSequence? = null,
            negativeButtonText: CharSequence? = null,
            hideNegativeButton: Boolean = false
        ): TextDialogFragment {
            val fragment = TextDialogFragment()
            val bundle = Bundle()
            bundle.putCharSequence(ARG_TITLE, title)
            bundle.putCharSequence(ARG_MESSAGE, message)
            bundle.putCharSequence(ARG_POSITIVE, positiveButtonText)
            bundle.putCharSequence(ARG_NEGATIVE, negativeButtonText)
            bundle.putBoolean(ARG_HIDE_NEGATIVE, hideNegativeButton)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This throws if the fragment is not attached. The framework calls onCreateDialog only
        // while the fragment is attached to a host.
        val builder = AlertDialog.Builder(context!!)
        val inflater = LayoutInflater.from(context)
        // The parent is null because the AlertDialog supplies the container through setView. The
        // annotation only silences the lint warning about this.
        @SuppressLint("InflateParams")
        val view = inflater.inflate(R.layout.fragment_dialog_text, null)
        builder.setView(view)
        val dialog = builder.create()

        val txtTitle: TextView = view.findViewById(R.id.txt_title)
        txtTitle.text = arguments?.getCharSequence(ARG_TITLE)

        val txtMessage: TextView = view.findViewById(R.id.txt_message)
        txtMessage.text = arguments?.getCharSequence(ARG_MESSAGE)

        val btnNegativeButton: Button = view.findViewById(R.id.btn_negative)
        // Only a non-null argument replaces the layout's default label.
        if (arguments?.getCharSequence(ARG_NEGATIVE) != null) {
            btnNegativeButton.text = arguments?.getCharSequence(ARG_NEGATIVE)
        }
        // dismiss does not go through onCancel, so this handler reports onDismiss exactly once for
        // a negative tap.
        btnNegativeButton.setOnClickListener {
            dialog.dismiss()
            onTextDialogListener?.onDismiss(dialog)
        }
        if (arguments?.getBoolean(ARG_HIDE_NEGATIVE) == true) {
            btnNegativeButton.visibility = View.GONE
        }

        val btnPositiveButton: Button = view.findViewById(R.id.btn_positive)
        if (arguments?.getCharSequence(ARG_POSITIVE) != null) {
            btnPositiveButton.text = arguments?.getCharSequence(ARG_POSITIVE)
        }
        // This does not dismiss the dialog: the listener gets the dialog and decides whether to
        // close it.
        btnPositiveButton.setOnClickListener {
            onTextDialogListener?.onConfirm(dialog)
        }

        return dialog
    }

    /**
     * Back press or an outside tap closes the dialog through cancel and is reported as a
     * dismissal. DialogFragment sets its own listeners on the dialog after onCreateDialog, so this
     * is not done with a listener there.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onTextDialogListener?.onDismiss(dialog)
    }

    /**
     * Both callbacks get the AlertDialog when a button is tapped, and the DialogInterface passed
     * to onCancel when the dialog is cancelled.
     */
    interface OnTextDialogListener {
        fun onConfirm(dialog: DialogInterface)
        fun onDismiss(dialog: DialogInterface)
    }
}
