/*
 * Hosts a TicketDetailFragment in a container built in code and hands it the intent's extras.
 * create builds the launching intent, putting the ticket's barcodeId under "ticket_id", which is
 * how the fragment receives it.
 */
package net.zalrenia.scanner.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import net.zalrenia.scanner.R
import net.zalrenia.scanner.domain.Ticket
import net.zalrenia.scanner.ui.activity.base.BaseActivity
import net.zalrenia.scanner.ui.fragment.TicketDetailFragment

class TicketDetailActivity : BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The container needs an id so the transaction can target it and the fragment manager can
    // restore into it.
    val view = FrameLayout(this).apply {
      id = R.id.view_fragment_container
    }
    setContentView(view)

    // Adds the fragment only on first creation, since after recreation the fragment manager
    // restores it and adding again would stack a duplicate.
    if (savedInstanceState == null) {
      supportFragmentManager.beginTransaction()
          .add(
              R.id.view_fragment_container,
              TicketDetailFragment.newInstance(
                  intent.extras
              )
          )
          .commit()
    }
  }


  companion object {

    fun create(context: Context, ticket: Ticket): Intent {
      return Intent(context, TicketDetailActivity::class.java)
          .putExtra("ticket_id", ticket.barcodeId)
    }
  }
}
