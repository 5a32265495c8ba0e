/*
 * Finds each annotated view in the fragment's inflated layout, checks its type and assigns it to
 * the matching field, then attaches debouncing click listeners that call login, purchaseLicense
 * and logout. The three clicked views are kept so that unbind can detach their listeners. unbind
 * also sets every bound field to null, which the fragment's statusText check depends on.
 */
package pl.welrerex.calendar.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.welrerex.calendar.R;

public class AccountFragment_ViewBinding implements Unbinder {
  private AccountFragment target;

  private View view2131296774;

  private View view2131296719;

  private View view2131296611;

  /**
   * source is the inflated layout passed to ButterKnife.bind in onCreateView; a missing id makes
   * the lookup throw during binding.
   */
  public AccountFragment_ViewBinding(final AccountFragment target, View source) {
    this.target = target;

    View view;
    target.connectionStatus = Utils.findRequiredViewAsType(source, R.id.connection_status, "field 'connectionStatus'", TextView.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.licenseValidToLabel = Utils.findRequiredViewAsType(source, R.id.license_valid_to_label, "field 'licenseValidToLabel'", TextView.class);
    target.statusText = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sign_in_button, "field 'signInButton' and method 'login'");
    target.signInButton = view;
    view2131296774 = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // double tap starts sign-in once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.purchase_license, "field 'pucharseLicenseButton' and method 'purchaseLicense'");
    // castView checks the view is a Button and reports the id and field name if it is not.
    target.pucharseLicenseButton = Utils.castView(view, R.id.purchase_license, "field 'pucharseLicenseButton'", Button.class);
    view2131296719 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.purchaseLicense();
      }
    });
    target.licenseEndDate = Utils.findRequiredViewAsType(source, R.id.license_end_date, "field 'licenseEndDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.logout, "field 'logoutButton' and method 'logout'");
    target.logoutButton = Utils.castView(view, R.id.logout, "field 'logoutButton'", Button.class);
    view2131296611 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
    target.loggedInActionsContainer = Utils.findRequiredViewAsType(source, R.id.logged_in_actions_container, "field 'loggedInActionsContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    AccountFragment target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are null, callbacks still in flight can tell that the views are gone.
    target.connectionStatus = null;
    target.progressBar = null;
    target.licenseValidToLabel = null;
    target.statusText = null;
    target.signInButton = null;
    target.pucharseLicenseButton = null;
    target.licenseEndDate = null;
    target.logoutButton = null;
    target.loggedInActionsContainer = null;

    // Detaching the listeners drops each view's reference back to the fragment.
    view2131296774.setOnClickListener(null);
    view2131296774 = null;
    view2131296719.setOnClickListener(null);
    view2131296719 = null;
    view2131296611.setOnClickListener(null);
    view2131296611 = null;
  }
}
