/*
 * Fills one ticket row with the barcode, the name, an entries count for multi-entry packages, a
 * status tag, and a barcode colour that marks tickets outside the current timeslot. Every view it
 * touches is set on each call, so a recycled row never keeps values from an earlier ticket.
 */
package net.zalrenia.scanner.ui.adapter.vh

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import net.zalrenia.scanner.R
import net.zalrenia.scanner.databinding.ItemTicketBinding
import net.zalrenia.scanner.domain.TicketWithTimeslot

class TicketViewHolder(private val binding: ItemTicketBinding) : RecyclerView.ViewHolder(binding.root) {

    fun showTicket(data: TicketWithTimeslot, tagShouldShown: Boolean = true) {
        val ticket = data.ticket

        binding.txtTicketId.text = ticket.barcodeId

        // A null or blank name counts as missing.
        val hasFirstName = ticket.firstName?.isNotBlank() == true
        val hasLastName = ticket.lastName?.isNotBlank() == true

        // The name is cleared first so the isEmpty check below sees only this ticket's last name.
        // For example, "Doe" and "Ann" give "Doe Ann", a first name alone gives "Ann", and neither
        // gives "-".
        binding.txtName.setText("")
        when {
            hasFirstName || hasLastName -> {
                if (hasLastName) {
                    binding.txtName.text = ticket.lastName
                }
                if (hasFirstName) {
                    if (binding.txtName.text.isEmpty()) {
                        binding.txtName.text = ticket.firstName
                    } else {
                        binding.txtName.append(" ")
                        binding.txtName.append(ticket.firstName)
                    }
                }
            }
            else -> binding.txtName.text = "-"
        }

        // The count appears only for packages above one entry; a packageSize of 3 selects the
        // plural form and formats 3.
        if (ticket.packageSize > 1) {
            binding.txtEntriesCount.visibility = View.VISIBLE
            binding.txtEntriesCount.text =
                itemView.context.resources.getQuantityString(R.plurals.plural_entries_count, ticket.packageSize, ticket.packageSize)
        } else {
            binding.txtEntriesCount.visibility = View.GONE
        }

        // A cancelled ticket shows the cancelled label even if it was also scanned.
        when (ticket.cancelled) {
            true -> binding.txtChecked.setText(R.string.cancelled)
            else -> binding.txtChecked.setText(R.string.checked)
        }

        // INVISIBLE rather than GONE keeps the tag's space, so rows stay aligned whether or not
        // the tag is shown.
        binding.txtChecked.visibility = if (tagShouldShown && (ticket.scanned != null || ticket.cancelled)) View.VISIBLE else View.INVISIBLE

        // The barcode takes the error colour when the ticket is not in the current timeslot.
        binding.txtTicketId.setTextColor(ContextCompat.getColor(binding.root.context, if (data.currentTimeslot) R.color.base_text_color else R.color.error))
    }
}
