/*
 * Shows a fixed-text prompt that asks the user to update the app, built from a custom layout. The
 * negative button runs postponeAction and then dismisses the dialog. The positive button dismisses
 * the dialog and opens the app's store listing through a market URI. If no installed app can
 * handle that URI, it shows a toast instead.
 */
package net.zalrenia.scanner.ui.fragment.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import net.zalrenia.scanner.R

class UpdateAvailableDialogFragment : DialogFragment() {

    /**
     * This is set by the caller and runs only on the negative button. A null value means the
     * button just closes the dialog.
     */
    var postponeAction: (() -> Unit)? = null

    companion object {
        const val TAG = "UpdateAvailable"

        fun newInstance() = UpdateAvailableDialogFragment()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!)
        val inflater = LayoutInflater.from(context)
        @SuppressLint("InflateParams")
        val view = inflater.inflate(R.layout.fragment_dialog_update, null)
        builder.setView(view)
        val dialog = builder.create()
        view.findViewById<TextView>(R.id.txt_title).setText(R.string.dialog_update_app_title)
        view.findViewById<TextView>(R.id.txt_message).setText(R.string.dialog_update_app_message)
        view.findViewById<View>(R.id.btn_negative).setOnClickListener {
            postponeAction?.invoke()
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.btn_positive).setOnClickListener {
            dialog.dismiss()
            val intent = updateIntent()
            // When no activity resolves the intent, startActivity would throw
            // ActivityNotFoundException, so this branch shows a toast instead.
            if (intent.resolveActivity(requireContext().packageManager) != null) {
                this@UpdateAvailableDialogFragment.startActivity(intent)
            } else {
                Toast.makeText(requireContext(), R.string.google_play_market_missing, Toast.LENGTH_LONG).show();
            }
        }
        return dialog
    }

    /**
     * A market: URI is handled by an installed app store app when there is one, and the id names
     * this app's own package.
     */
    private fun updateIntent() =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.zalrenia.scanner"))
}
