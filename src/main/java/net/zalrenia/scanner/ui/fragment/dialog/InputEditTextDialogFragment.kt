/*
 * Shows a one-line text entry dialog built from a custom layout and filled from the bundle that
 * create stores. onCreateDialog wires both buttons to hide the keyboard, call the listener at once
 * and dismiss after a 300 ms delay. onCancel covers back press and outside taps. The cancel paths
 * report onDismiss, and confirm reports onInputChanged with the field's text.
 */
package net.zalrenia.scanner.ui.fragment.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import net.zalrenia.scanner.R

class InputEditTextDialogFragment : DialogFragment() {

    var onInputChangeDialogListener: OnInputChangeDialogListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        val view = LayoutInflater.from(context)
            .inflate(R.layout.fragment_dialog_edittext, null)

        builder.setView(view)
        // The dialog is created before the buttons are wired so that their click handlers can
        // capture it.
        val dialog = builder.create()

        val txtTitle = view.findViewById<TextView>(R.id.txt_title)
        txtTitle.text = arguments?.getCharSequence(ARG_TITLE)

        val editInput = view.findViewById<EditText>(R.id.edit_input).apply {
            setText(arguments?.getCharSequence(ARG_DEFAULT_VALUE))
            hint = arguments?.getCharSequence(ARG_HINT)

            // Zero means the input type set in the layout is kept; create passes 0 by default, so
            // only an explicit positive type replaces it.
            val inputType = arguments?.getInt(ARG_INPUT_TYPE, 0) ?: 0
            if (inputType > 0) {
                setInputType(inputType)
            }
        }

        val btnNegative = view.findViewById<View>(R.id.btn_negative)
        btnNegative.setOnClickListener {
            hideKeyboard(editInput)
            // Reported here; the delayed dismiss below reports nothing more.
            onInputChangeDialogListener?.onDismiss(dialog)
            // The dismiss is posted on the button's handler and runs 300 ms after the keyboard
            // hide is requested.
            it.postDelayed({ dialog.dismiss() }, 300)
        }

        val btnPositive = view.findViewById<View>(R.id.btn_positive)
        btnPositive.setOnClickListener {
            val editInput = view.findViewById<EditText>(R.id.edit_input)
            hideKeyboard(editInput)
            // This passes the live Editable, not a copy. A confirm gives onInputChanged alone.
            onInputChangeDialogListener?.onInputChanged(dialog, editInput.text)
            it.postDelayed({ dialog.dismiss() }, 300)
        }

        return dialog
    }

    /**
     * Back press or an outside tap closes the dialog through cancel, so every way of closing
     * reaches onDismiss once. DialogFragment sets its own listeners on the dialog after
     * onCreateDialog, so this is not done with a listener there.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        (dialog as Dialog).findViewById<EditText>(R.id.edit_input)?.let { hideKeyboard(it) }
        onInputChangeDialogListener?.onDismiss(dialog)
    }

    companion object {
        const val TAG = "InputEditTextDialogFragment"

        private const val ARG_TITLE = "title"
        private const val ARG_DEFAULT_VALUE = "default_value"
        private const val ARG_HINT = "hint"
        private const val ARG_INPUT_TYPE = "input_type"

        /**
         * A null defaultValue or hint is stored as null and read back as null, which leaves the
         * field empty and without a hint.
         */
        fun create(
            title: CharSequence,
            defaultValue: CharSequence? = null,
            hint: CharSequence? = null,
            inputType: Int = 0
        ) = InputEditTextDialogFragment().apply {
            arguments = Bundle().apply {
                putCharSequence(ARG_TITLE, title)
                putCharSequence(ARG_DEFAULT_VALUE, defaultValue)
                putCharSequence(ARG_HINT, hint)
                putInt(ARG_INPUT_TYPE, inputType)
            }
        }
    }

    /**
     * The host implements this and assigns it to the public property after calling create.
     */
    interface OnInputChangeDialogListener {
        fun onDismiss(dialog: DialogInterface)
        fun onInputChanged(dialog: Dialog, text: CharSequence?)
    }
}
