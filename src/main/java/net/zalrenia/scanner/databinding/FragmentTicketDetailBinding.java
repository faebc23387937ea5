/*
 * Keeps direct references to every view of the ticket detail screen for code that fills it in. The
 * inflate overloads build the tree from R.layout.fragment_ticket_detail and pass the root to bind.
 * bind looks up each required child in a fixed order, turns the toolbar child into a nested
 * binding, and passes all of them to the private constructor. Callers either inflate a new tree or
 * bind an existing one, then attach the view returned by getRoot.
 */
package net.zalrenia.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.zalrenia.scanner.R;

public final class FragmentTicketDetailBinding implements ViewBinding {
  /**
   * Returned by getRoot. It comes from a cast in bind, so the layout's top view must be a
   * CoordinatorLayout or binding fails with a ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final LinearLayout layoutPersonName;

  @NonNull
  public final LinearLayout layoutPhone;

  @NonNull
  public final LinearLayout layoutTimeslot;

  @NonNull
  public final LinearLayout layoutWrapper;

  @NonNull
  public final TextView textCategory;

  @NonNull
  public final TextView textCategoryLabel;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textNameLabel;

  @NonNull
  public final TextView textPhone;

  @NonNull
  public final TextView textPhoneLabel;

  @NonNull
  public final TextView textSeatName;

  @NonNull
  public final TextView textState;

  @NonNull
  public final TextView textStateLabel;

  @NonNull
  public final TextView textTicket;

  @NonNull
  public final TextView textTicketLabel;

  @NonNull
  public final TextView textTimeslot;

  @NonNull
  public final TextView textTimeslotLabel;

  /**
   * A nested binding object, not a view, giving access to the toolbar's own child views.
   */
  @NonNull
  public final WidgetToolbarWhiteBinding toolbarLayout;

  @NonNull
  public final ProgressBar viewProgress;

  /**
   * Most parameters share the TextView type, so the argument order in bind must match this list
   * exactly. Swapping two of them would still compile but would wire each field to the wrong view.
   */
  private FragmentTicketDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button btnAction, @NonNull LinearLayout layoutPersonName,
      @NonNull LinearLayout layoutPhone, @NonNull LinearLayout layoutTimeslot,
      @NonNull LinearLayout layoutWrapper, @NonNull TextView textCategory,
      @NonNull TextView textCategoryLabel, @NonNull TextView textDate, @NonNull TextView textName,
      @NonNull TextView textNameLabel, @NonNull TextView textPhone,
      @NonNull TextView textPhoneLabel, @NonNull TextView textSeatName, @NonNull TextView textState,
      @NonNull TextView textStateLabel, @NonNull TextView textTicket,
      @NonNull TextView textTicketLabel, @NonNull TextView textTimeslot,
      @NonNull TextView textTimeslotLabel, @NonNull WidgetToolbarWhiteBinding toolbarLayout,
      @NonNull ProgressBar viewProgress) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.layoutPersonName = layoutPersonName;
    this.layoutPhone = layoutPhone;
    this.layoutTimeslot = layoutTimeslot;
    this.layoutWrapper = layoutWrapper;
    this.textCategory = textCategory;
    this.textCategoryLabel = textCategoryLabel;
    this.textDate = textDate;
    this.textName = textName;
    this.textNameLabel = textNameLabel;
    this.textPhone = textPhone;
    this.textPhoneLabel = textPhoneLabel;
    this.textSeatName = textSeatName;
    this.textState = textState;
    this.textStateLabel = textStateLabel;
    this.textTicket = textTicket;
    this.textTicketLabel = textTicketLabel;
    this.textTimeslot = textTimeslot;
    this.textTimeslotLabel = textTimeslotLabel;
    this.toolbarLayout = toolbarLayout;
    this.viewProgress = viewProgress;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTicketDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root receives no parent-derived layout params until a
    // container assigns them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTicketDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach so that the root returned here is the layout root. The
    // parent is still used to build matching layout params, and attaching is done by hand below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_ticket_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTicketDetailBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so leaving this labeled block early always leaves it
    // holding the id of the view that was not found. With several views missing, the first in this
    // order is the one named.
    missingId: {
      id = R.id.btn_action;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.layout_person_name;
      LinearLayout layoutPersonName = ViewBindings.findChildViewById(rootView, id);
      if (layoutPersonName == null) {
        break missingId;
      }

      id = R.id.layout_phone;
      LinearLayout layoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhone == null) {
        break missingId;
      }

      // The id constants mix snake_case and camelCase names. Each R field is named after its
      // android:id in the layout, so both spellings must match the layout exactly.
      id = R.id.layoutTimeslot;
      LinearLayout layoutTimeslot = ViewBindings.findChildViewById(rootView, id);
      if (layoutTimeslot == null) {
        break missingId;
      }

      id = R.id.layout_wrapper;
      LinearLayout layoutWrapper = ViewBindings.findChildViewById(rootView, id);
      if (layoutWrapper == null) {
        break missingId;
      }

      id = R.id.textCategory;
      TextView textCategory = ViewBindings.findChildViewById(rootView, id);
      if (textCategory == null) {
        break missingId;
      }

      id = R.id.textCategoryLabel;
      TextView textCategoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (textCategoryLabel == null) {
        break missingId;
      }

      id = R.id.textDate;
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.textName;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.textNameLabel;
      TextView textNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (textNameLabel == null) {
        break missingId;
      }

      id = R.id.textPhone;
      TextView textPhone = ViewBindings.findChildViewById(rootView, id);
      if (textPhone == null) {
        break missingId;
      }

      id = R.id.textPhoneLabel;
      TextView textPhoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (textPhoneLabel == null) {
        break missingId;
      }

      id = R.id.textSeatName;
      TextView textSeatName = ViewBindings.findChildViewById(rootView, id);
      if (textSeatName == null) {
        break missingId;
      }

      id = R.id.textState;
      TextView textState = ViewBindings.findChildViewById(rootView, id);
      if (textState == null) {
        break missingId;
      }

      id = R.id.textStateLabel;
      TextView textStateLabel = ViewBindings.findChildViewById(rootView, id);
      if (textStateLabel == null) {
        break missingId;
      }

      id = R.id.textTicket;
      TextView textTicket = ViewBindings.findChildViewById(rootView, id);
      if (textTicket == null) {
        break missingId;
      }

      id = R.id.textTicketLabel;
      TextView textTicketLabel = ViewBindings.findChildViewById(rootView, id);
      if (textTicketLabel == null) {
        break missingId;
      }

      id = R.id.textTimeslot;
      TextView textTimeslot = ViewBindings.findChildViewById(rootView, id);
      if (textTimeslot == null) {
        break missingId;
      }

      id = R.id.textTimeslotLabel;
      TextView textTimeslotLabel = ViewBindings.findChildViewById(rootView, id);
      if (textTimeslotLabel == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // The toolbar view is turned into its nested binding immediately, before the lookups for the
      // remaining views.
      WidgetToolbarWhiteBinding binding_toolbarLayout = WidgetToolbarWhiteBinding.bind(toolbarLayout);

      id = R.id.view_progress;
      ProgressBar viewProgress = ViewBindings.findChildViewById(rootView, id);
      if (viewProgress == null) {
        break missingId;
      }

      // Reached only when all twenty lookups found a view. Arguments follow the constructor's
      // parameter order one for one.
      return new FragmentTicketDetailBinding((CoordinatorLayout) rootView, btnAction,
          layoutPersonName, layoutPhone, layoutTimeslot, layoutWrapper, textCategory,
          textCategoryLabel, textDate, textName, textNameLabel, textPhone, textPhoneLabel,
          textSeatName, textState, textStateLabel, textTicket, textTicketLabel, textTimeslot,
          textTimeslotLabel, binding_toolbarLayout, viewProgress);
    }
    // Produces text like "net.zalrenia.scanner:id/btn_action" for the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException whose message carries the full resource
    // name of the id, making clear which layout entry is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
