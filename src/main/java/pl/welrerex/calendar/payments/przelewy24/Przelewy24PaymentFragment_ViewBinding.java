/*
 * Connects the buy_with_przelewy24 view to Przelewy24PaymentFragment.buyWithPrzelewy24 through a
 * debouncing click listener, and undoes that link in unbind. The constructor must receive the
 * inflated layout. unbind may run only once, because a second call finds target already null and
 * throws.
 */
package pl.welrerex.calendar.payments.przelewy24;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.welrerex.calendar.R;

public class Przelewy24PaymentFragment_ViewBinding implements Unbinder {
  private Przelewy24PaymentFragment target;

  private View view2131296398;

  public Przelewy24PaymentFragment_ViewBinding(final Przelewy24PaymentFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no such id; the description string names the bound method in that
    // error.
    view = Utils.findRequiredView(source, R.id.buy_with_przelewy24, "method 'buyWithPrzelewy24'");
    view2131296398 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buyWithPrzelewy24();
      }
    });
  }

  @Override
  public void unbind() {
    // Guards against double unbinding; clearing target first makes any later call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296398.setOnClickListener(null);
    view2131296398 = null;
  }
}
