/*
 * Binds a CalendarFragment's views from a source view tree and wires five clickable views to the
 * fragment's month-navigation and action methods. The constructor looks up each view by resource
 * id and stores six of them in the fragment's fields. It attaches debouncing click listeners that
 * call buttonCurrentMonth, buttonNextMonth, buttonPreviousMonth or fabClicked. Views that carry
 * listeners are also kept here so unbind can detach them, and unbind may run only once.
 */
package pl.welrerex.calendar;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CalendarFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private CalendarFragment target;

  private View currentMonthFabView;

  private View currentMonthButton;

  private View nextMonthButton;

  private View previousMonthButton;

  private View calendarFabView;

  public CalendarFragment_ViewBinding(final CalendarFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the description string names the field in
    // that error.
    target.container = Utils.findRequiredView(source, R.id.calendar_fragment_container, "field 'container'");
    target.organizerItemsRecyclerView = Utils.findRequiredViewAsType(source, R.id.organizer_items_recycler_view, "field 'organizerItemsRecyclerView'", RecyclerView.class);
    // One view both fills currentMonthFab and gets a listener, so its description names the field
    // and the method.
    view = Utils.findRequiredView(source, R.id.calendar_fab_current_month, "field 'currentMonthFab' and method 'buttonCurrentMonth'");
    target.currentMonthFab = view;
    currentMonthFabView = view;
    // The debouncing listener drops a rapid repeat click instead of calling the fragment twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonCurrentMonth();
      }
    });
    target.navContainer = Utils.findRequiredView(source, R.id.navigation_buttons_container, "field 'navContainer'");
    target.calendarContainer = Utils.findRequiredView(source, R.id.calendar1, "field 'calendarContainer'");
    target.brigadeNamesView = Utils.findRequiredView(source, R.id.brigade_names_view, "field 'brigadeNamesView'");
    // This button and the fab above both call buttonCurrentMonth, so either one jumps back to the
    // current month.
    view = Utils.findRequiredView(source, R.id.current_month_button, "method 'buttonCurrentMonth'");
    currentMonthButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonCurrentMonth();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_month_button, "method 'buttonNextMonth'");
    nextMonthButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonNextMonth();
      }
    });
    view = Utils.findRequiredView(source, R.id.previous_month_button, "method 'buttonPreviousMonth'");
    previousMonthButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonPreviousMonth();
      }
    });
    view = Utils.findRequiredView(source, R.id.calendar_fab, "method 'fabClicked'");
    calendarFabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CalendarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.organizerItemsRecyclerView = null;
    target.currentMonthFab = null;
    target.navContainer = null;
    target.calendarContainer = null;
    target.brigadeNamesView = null;

    // Each listener is removed before its view reference is dropped, because those anonymous
    // listeners hold the fragment.
    currentMonthFabView.setOnClickListener(null);
    currentMonthFabView = null;
    currentMonthButton.setOnClickListener(null);
    currentMonthButton = null;
    nextMonthButton.setOnClickListener(null);
    nextMonthButton = null;
    previousMonthButton.setOnClickListener(null);
    previousMonthButton = null;
    calendarFabView.setOnClickListener(null);
    calendarFabView = null;
  }
}
