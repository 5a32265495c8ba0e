/*
 * Assigns the terms switch and text fields of IntroTermsFragment from its view, and clears both on
 * unbind.
 */
package pl.welrerex.calendar.intro;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.welrerex.calendar.R;

public class IntroTermsFragment_ViewBinding implements Unbinder {
  private IntroTermsFragment target;

  @UiThread
  public IntroTermsFragment_ViewBinding(IntroTermsFragment target, View source) {
    this.target = target;

    target.switchCompat = Utils.findRequiredViewAsType(source, R.id.switch_backup, "field 'switchCompat'", SwitchCompat.class);
    // Throws if the view is missing or is not a TextView.
    target.termsText = Utils.findRequiredViewAsType(source, R.id.terms_text, "field 'termsText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroTermsFragment target = this.target;
    // A second unbind throws, because target is nulled after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switchCompat = null;
    target.termsText = null;
  }
}
