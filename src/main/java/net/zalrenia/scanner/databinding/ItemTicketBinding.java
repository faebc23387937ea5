/*
 * Binds a ticket row layout, a LinearLayout holding four TextViews, so that list code can fill a
 * row without id lookups. inflate builds the tree from R.layout.item_ticket and passes the root to
 * bind. bind finds each TextView in a fixed order and stores them with the root through the
 * private constructor.
 */
package net.zalrenia.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.zalrenia.scanner.R;

public final class ItemTicketBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtChecked;

  @NonNull
  public final TextView txtEntriesCount;

  @NonNull
  public final TextView txtName;

  @NonNull
  public final TextView txtTicketId;

  private ItemTicketBinding(@NonNull LinearLayout rootView, @NonNull TextView txtChecked,
      @NonNull TextView txtEntriesCount, @NonNull TextView txtName, @NonNull TextView txtTicketId) {
    this.rootView = rootView;
    this.txtChecked = txtChecked;
    this.txtEntriesCount = txtEntriesCount;
    this.txtName = txtName;
    this.txtTicketId = txtTicketId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTicketBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTicketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_ticket, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTicketBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so a break out of this labeled block leaves it holding
    // the id of the first missing view in this order.
    missingId: {
      id = R.id.txt_checked;
      TextView txtChecked = ViewBindings.findChildViewById(rootView, id);
      if (txtChecked == null) {
        break missingId;
      }

      id = R.id.txt_entries_count;
      TextView txtEntriesCount = ViewBindings.findChildViewById(rootView, id);
      if (txtEntriesCount == null) {
        break missingId;
      }

      id = R.id.txt_name;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txt_ticket_id;
      TextView txtTicketId = ViewBindings.findChildViewById(rootView, id);
      if (txtTicketId == null) {
        break missingId;
      }

      // Reached only when all four views were found. The cast requires the row's top view to be a
      // LinearLayout, otherwise a ClassCastException is thrown.
      return new ItemTicketBinding((LinearLayout) rootView, txtChecked, txtEntriesCount, txtName,
          txtTicketId);
    }
    // Yields names such as "net.zalrenia.scanner:id/txt_checked" in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
