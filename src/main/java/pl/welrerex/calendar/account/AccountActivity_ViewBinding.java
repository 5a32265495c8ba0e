/*
 * Looks up the next view in the activity, stores it in nextButton and routes its clicks to
 * onNextClicked through a debouncing listener; unbind reverses both.
 */
package pl.welrerex.calendar.account;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.welrerex.calendar.R;

public class AccountActivity_ViewBinding implements Unbinder {
  private AccountActivity target;

  private View view2131296666;

  public AccountActivity_ViewBinding(AccountActivity target) {
    // This form searches the whole window's decor view, so the content view must be set before
    // binding, as onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  public AccountActivity_ViewBinding(final AccountActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.next, "field 'nextButton' and method 'onNextClicked'");
    target.nextButton = view;
    view2131296666 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AccountActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nextButton = null;

    // Removing the listener drops the view's reference back to the activity.
    view2131296666.setOnClickListener(null);
    view2131296666 = null;
  }
}
