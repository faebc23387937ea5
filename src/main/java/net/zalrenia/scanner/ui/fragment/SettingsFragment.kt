/*
 * Shows the scanner settings screen (scanner number, note, owner and a go-out switch) and forwards
 * the user's edits to SettingsPresenter. Each onResume asks the presenter for settings, and the
 * presenter answers through the SettingsView callbacks showNumber, showNote and showOwner, which
 * fill the bound views. User toggles of the go-out switch open password dialogs, whose results are
 * checked by presenter.validatePassword before the owner is stored or cleared. Every programmatic
 * change to the switch detaches checkedListener first, so only user taps start the dialog flow.
 */
package net.zalrenia.scanner.ui.fragment

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.app.ActionBar
import net.zalrenia.scanner.R
import net.zalrenia.scanner.attrDrawable
import net.zalrenia.scanner.databinding.FragmentSettingsBinding
import net.zalrenia.scanner.mvp.presenter.SettingsPresenter
import net.zalrenia.scanner.mvp.view.SettingsView
import net.zalrenia.scanner.ui.fragment.base.BasePresenterFragment
import net.zalrenia.scanner.ui.fragment.dialog.InputEditTextDialogFragment
import net.zalrenia.scanner.ui.fragment.dialog.SpinnerDialogFragment
import nucleus.factory.RequiresPresenter

@RequiresPresenter(SettingsPresenter::class)
class SettingsFragment : BasePresenterFragment<SettingsPresenter>(), SettingsView {

    /**
     * Non-null view of _binding that throws NullPointerException outside the window between
     * onCreateView and onDestroyView, so presenter callbacks that touch views must arrive while
     * the view exists.
     */
    private val binding get() = _binding!!

    override val title: CharSequence get() = getString(R.string.settings)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            with(toolbarLayout) {
                widgetToolbar.title = title
                widgetToolbar.setNavigationIcon(R.drawable.ic_back_button)
                widgetToolbar.setNavigationOnClickListener { activity?.onBackPressed() }
            }
            swGooutScanner.setOnCheckedChangeListener(checkedListener)
            // Raised above its siblings so result messages from the password flow draw on top of
            // the other settings rows.
            widgetScanResult.bringToFront()

            // The same string is used as both the clipboard label and the copied text in the click
            // handler below.
            val version = getString(R.string.app_name) +
                    " 2.1.9 (20220628)" +
                    "\n" + presenter.scannerInfo.scannerId +
                    "\n" + "scanner-vendor.example"
            txtVersion.text = version
            // copies the version info to the clipboard
            txtVersion.setOnClickListener {
                (requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?)?.setPrimaryClip(
                    ClipData.newPlainText(version, version)
                )
            }
        }
    }

    override fun setupActionBar(ab: ActionBar) {
        // no actions
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen refreshes all fields through the
        // SettingsView callbacks.
        presenter.obtainSettings()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references; after this, any use of binding throws until the next
        // onCreateView.
        _binding = null
    }

    override fun showNumber(scannerNumber: String?) {
        with(binding.editNumber) {
            text = scannerNumber
            // Null, empty or whitespace-only numbers show the prompt hint; a non-blank number
            // leaves the hint unchanged.
            if (scannerNumber.isNullOrBlank())
                hint = getString(R.string.initial_id_required)
        }
    }

    override fun showNote(note: String?) {
        with(binding.editNote) {
            text = note

            // The whole note row is hidden, not just emptied, so a note of "   " hides the row.
            binding.layoutNote.visibility = if (note.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }

    override fun showOwner(location: String?, isGoOut: Boolean) {
        binding.editOwner.text = location

        with(binding.swGooutScanner) {
            // Detached so setting isChecked below cannot open a password dialog; it is reattached
            // once the state is applied.
            setOnCheckedChangeListener(null)
            this.isChecked = isGoOut

            // With go-out on, the number row loses its background and click listener, so the
            // number dialog cannot be opened; with it off, the row gets the selectable background
            // and opens numberClickedListener.
            if (isGoOut) {
                showOwnerSetup()
                with(binding.layoutNumber) {
                    setupClickableLayout(this, null, null)
                }
            } else {
                with(binding.layoutNumber) {
                    setupClickableLayout(
                        this,
                        this@SettingsFragment.context?.attrDrawable(R.attr.selectableItemBackground),
                        numberClickedListener
                    )
                }
            }

            setOnCheckedChangeListener(checkedListener)
        }
    }

    private fun setupClickableLayout(
        view: View,
        background: Drawable?,
        clickListener: View.OnClickListener?
    ) {
        view.background = background
        view.setOnClickListener(clickListener)
    }

    /**
     * Called when the presenter changes the go-out state, so it avoids the dialogs; hideOwnerSetup
     * also clears the owner in the presenter.
     */
    override fun switchGoOut(isGoOut: Boolean) {
        checkOwnerWithoutListener(isGoOut)

        if (isGoOut)
            showOwnerSetup()
        else
            hideOwnerSetup()
    }

    /**
     * Runs only for user toggles. Turning on asks for an owner and a password, and turning off
     * asks for a password. Each outcome sets the switch again without the listener so it matches
     * the result.
     */
    private val checkedListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        binding.editNumber.isEnabled = !isChecked

        if (isChecked)
            applyGoOutOwnership(
                { dialog, ownerCode, password ->
                    when {
                        // On success the chosen owner code is stored; on failure the switch
                        // returns to off and hideOwnerSetup clears the owner.
                        presenter.validatePassword(password) -> {
                            presenter.setupGoOutAsOwner(ownerCode)
                            checkOwnerWithoutListener(true)
                            showOwnerSetup()

                            binding.widgetScanResult.showResult(R.string.settings_goout_password_success, true)
                        }
                        else -> {
                            checkOwnerWithoutListener(false)
                            hideOwnerSetup()

                            binding.widgetScanResult.showResult(R.string.settings_goout_password_failed, false)
                        }
                    }
                },
                { dialog ->
                    hideSoftKeyboard()
                    // Dismissing the ownership dialog returns the switch to off and clears any
                    // owner.
                    checkOwnerWithoutListener(false)
                    hideOwnerSetup()
                }
            )
        else
            disableGoOutOwnership(
                { dialog, password ->
                    when {
                        // Turning off succeeds only with a valid password; otherwise the switch is
                        // checked again and the owner row reappears.
                        presenter.validatePassword(password) -> {
                            checkOwnerWithoutListener(false)
                            hideOwnerSetup()

                            binding.widgetScanResult.showResult(R.string.settings_goout_password_success, true)
                        }
                        else -> {
                            checkOwnerWithoutListener(true)
                            showOwnerSetup()

                            binding.widgetScanResult.showResult(R.string.settings_goout_password_failed, false)
                        }
                    }
                },
                { dialog ->
                    checkOwnerWithoutListener(true)
                }
            )
    }

    /**
     * Opens a numeric input prefilled with scannerInfo.internalId; the entered text goes straight
     * to presenter.setupNumber.
     */
    private val numberClickedListener = View.OnClickListener {
        InputEditTextDialogFragment
            .create(
                getString(R.string.number),
                presenter.scannerInfo.internalId,
                getString(R.string.initial_id_required),
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            ).apply {
                onInputChangeDialogListener = object :
                    InputEditTextDialogFragment.OnInputChangeDialogListener {
                    override fun onInputChanged(dialog: Dialog, text: CharSequence?) {
                        presenter.setupNumber(text!!)
                    }

                    override fun onDismiss(dialog: DialogInterface) {
                        hideSoftKeyboard()
                    }
                }
                show(this@SettingsFragment.requireFragmentManager(), "InputEditTextDialogFragment")
            }
    }

    /**
     * The selected spinner label is mapped to a numeric owner code by ownerToCode before the
     * positive callback gets it.
     */
    private fun applyGoOutOwnership(
        positive: (Dialog, Int, CharSequence?) -> Unit,
        negative: ((DialogInterface) -> Unit)? = null
    ) {
        SpinnerDialogFragment.create(
            getString(R.string.ownership),
            getString(R.string.security),
            hint = getString(R.string.type_goout_password)
        ).apply {
            // Back presses and outside touches cannot dismiss the dialog, so the user must finish
            // or dismiss it through the dialog's own controls.
            isCancelable = false
            onInputChangeDialogListener = object : SpinnerDialogFragment.OnInputChangeDialogListener {
                override fun onInputChanged(
                    dialog: Dialog,
                    spinnerItem: String,
                    text: CharSequence?
                ) {
                    positive(dialog, ownerToCode(spinnerItem), text)
                }

                override fun onDismiss(dialog: DialogInterface) {
                    negative?.invoke(dialog)
                }
            }
            show(this@SettingsFragment.parentFragmentManager, "SpinnerDialogFragment")
        }
    }

    /**
     * Asks only for the password, because turning off needs no owner choice.
     */
    private fun disableGoOutOwnership(
        positive: (Dialog, CharSequence?) -> Unit,
        negative: ((DialogInterface) -> Unit)? = null
    ) {
        InputEditTextDialogFragment.create(
            getString(R.string.security),
            hint = getString(R.string.type_goout_password)
        ).apply {
            // Not cancelable for the same reason as the ownership dialog.
            isCancelable = false
            onInputChangeDialogListener = object :
                InputEditTextDialogFragment.OnInputChangeDialogListener {
                override fun onInputChanged(dialog: Dialog, text: CharSequence?) {
                    positive(dialog, text)
                }

                override fun onDismiss(dialog: DialogInterface) {
                    negative?.invoke(dialog)
                }
            }
            show(this@SettingsFragment.requireFragmentManager(), "InputEditTextDialogFragment")
        }
    }

    internal fun showOwnerSetup() {
        binding.layoutOwner.visibility = View.VISIBLE
    }

    /**
     * Hiding also calls presenter.setupNoOwner, so every path that hides the owner row also clears
     * the stored owner.
     */
    internal fun hideOwnerSetup() {
        presenter.setupNoOwner()
        binding.layoutOwner.visibility = View.GONE
    }

    /**
     * All programmatic switch updates go through here so that checkedListener, and with it the
     * password dialogs, fires only on user taps.
     */
    internal fun checkOwnerWithoutListener(isChecked: Boolean) {
        with(binding.swGooutScanner) {
            setOnCheckedChangeListener(null)
            this.isChecked = isChecked
            setOnCheckedChangeListener(checkedListener)
        }
    }

    /**
     * Compares the label against the localized owner strings, so it must match the spinner's
     * labels exactly. For example, the text of R.string.goout_de maps to 11243, and any unmatched
     * label gives 0.
     */
    internal fun ownerToCode(owner: String) = when (owner) {
        getString(R.string.goout_cz) -> GOOUT_CZ_CODE
        getString(R.string.goout_de) -> GOOUT_DE_CODE
        getString(R.string.goout_pl) -> GOOUT_PL_CODE
        getString(R.string.goout_sk) -> GOOUT_SK_CODE
        else -> 0
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; read through binding.
     */
    private var _binding: FragmentSettingsBinding? = null

    companion object {
        const val TAG = "SettingsFragment"

        fun newInstance() = SettingsFragment()

        const val GOOUT_CZ_CODE = 1
        const val GOOUT_DE_CODE = 11243
        const val GOOUT_PL_CODE = 1069
        const val GOOUT_SK_CODE = 5822
    }

}
