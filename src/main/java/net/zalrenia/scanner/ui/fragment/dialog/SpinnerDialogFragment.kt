/*
 * Shows a dialog with a spinner of fixed choices from a string array and a text field, and returns
 * the selected item's text and the typed text through a listener. It builds its content in
 * onCreateView through view binding, so the fragment's default dialog hosts the layout. Button
 * clicks hide the keyboard, notify the listener and dismiss after 300 ms. onResume widens the
 * window, and onDestroyView drops the binding.
 */
package net.zalrenia.scanner.ui.fragment.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import net.zalrenia.scanner.R
import net.zalrenia.scanner.databinding.FragmentDialogSpinnerBinding

class SpinnerDialogFragment : DialogFragment() {

    private var _binding: FragmentDialogSpinnerBinding? = null
    /**
     * This is valid only between onCreateView and onDestroyView; reading it outside that span
     * throws.
     */
    private val binding get() = _binding!!

    var onInputChangeDialogListener: OnInputChangeDialogListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDialogSpinnerBinding.inflate(inflater, container, false)

        with(binding.txtSpinner) {
            text = arguments?.getCharSequence(ARG_TXT_SPINNER)
        }
        with(binding.txtText) {
            text = arguments?.getCharSequence(ARG_TXT_TEXT)
        }
        with(binding.spinner) {
            // Every instance gets its items from the same array; only the labels, default text,
            // hint and input type vary with the arguments.
            ArrayAdapter.createFromResource(
                requireContext(),
                R.array.goout_ownerships,
                R.layout.spinner_item
            ).also { adapter ->
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                binding.spinner.adapter = adapter
            }
        }
        with(binding.editInput) {
            setText(arguments?.getCharSequence(ARG_DEFAULT_VALUE))
            hint = arguments?.getCharSequence(ARG_HINT)

            // As in the other entry dialog, 0 keeps the layout's input type and only positive
            // values replace it.
            val inputType = arguments?.getInt(ARG_INPUT_TYPE, 0) ?: 0
            if (inputType > 0) {
                setInputType(inputType)
            }
        }

        with(binding.btnNegative) {
            setOnClickListener {
                hideKeyboard(binding.editInput)
                // requireDialog throws if the fragment has no dialog when the click happens.
                onInputChangeDialogListener?.onDismiss(requireDialog())
                // The dialog is read again when the delay ends, so no dismiss runs if it has
                // become null by then.
                it.postDelayed({ dialog?.dismiss() }, 300)
            }
        }
        with(binding.btnPositive) {
            setOnClickListener {
                hideKeyboard(binding.editInput)
                onInputChangeDialogListener?.onInputChanged(
                    requireDialog(),
                    binding.spinner.selectedItem.toString(),
                    binding.editInput.text
                )
                it.postDelayed({ dialog?.dismiss() }, 300)
            }
        }

        // This replaces the fragment's own dismiss listener, so it hands on to onDismiss, which
        // removes the fragment.
        dialog?.setOnDismissListener {
            hideKeyboard(binding.editInput)
            onDismiss(it)
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // DialogFragment shows its dialog in onStart, so the window exists by onResume; its width
        // is set to fill the screen and its height is left unchanged.
        dialog?.window?.apply {
            val params = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes = params
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the destroyed view tree; any later read of binding throws.
        _binding = null
    }

    companion object {
        const val TAG = "SpinnerDialogFragment"

        private const val ARG_TXT_SPINNER = "spinner"
        private const val ARG_TXT_TEXT = "text"
        private const val ARG_DEFAULT_VALUE = "default_value"
        private const val ARG_HINT = "hint"
        private const val ARG_INPUT_TYPE = "input_type"

        fun create(
            spinnerTitle: CharSequence,
            textTitle: CharSequence,
            defaultValue: CharSequence? = null,
            hint: CharSequence? = null,
            inputType: Int = 0
        ) = SpinnerDialogFragment().apply {
            arguments = Bundle().apply {
                putCharSequence(ARG_TXT_SPINNER, spinnerTitle)
                putCharSequence(ARG_TXT_TEXT, textTitle)
                putCharSequence(ARG_DEFAULT_VALUE, defaultValue)
                putCharSequence(ARG_HINT, hint)
                putInt(ARG_INPUT_TYPE, inputType)
            }
        }
    }

    interface OnInputChangeDialogListener {
        fun onDismiss(dialog: DialogInterface)
        fun onInputChanged(dialog: Dialog, spinnerItem: String, text: CharSequence?)
    }
}
