/*
 * Connects the send_sms view to SmsPaymentFragment.sendSmsButtonPressed through a debouncing click
 * listener, and removes it in unbind. The source view must contain that id. unbind may be called
 * once only, because a repeated call throws since target is already null.
 */
package pl.welrerex.calendar.payments.sms;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.welrerex.calendar.R;

public class SmsPaymentFragment_ViewBinding implements Unbinder {
  private SmsPaymentFragment target;

  private View view2131296761;

  public SmsPaymentFragment_ViewBinding(final SmsPaymentFragment target, View source) {
    this.target = target;

    View view;
    // Fails immediately with the given description if the layout lacks send_sms.
    view = Utils.findRequiredView(source, R.id.send_sms, "method 'sendSmsButtonPressed'");
    view2131296761 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendSmsButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296761.setOnClickListener(null);
    view2131296761 = null;
  }
}
