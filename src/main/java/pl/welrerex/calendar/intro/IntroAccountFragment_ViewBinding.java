/*
 * Wires the login button of IntroAccountFragment to onGoToLoginClicked, and detaches it on unbind.
 */
package pl.welrerex.calendar.intro;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.welrerex.calendar.R;

public class IntroAccountFragment_ViewBinding implements Unbinder {
  private IntroAccountFragment target;

  private View goToLoginButton;

  @UiThread
  public IntroAccountFragment_ViewBinding(final IntroAccountFragment target, View source) {
    this.target = target;

    // The description names the method so that a missing view produces a readable error.
    goToLoginButton = Utils.findRequiredView(source, R.id.button_go_to_login, "method 'onGoToLoginClicked'");
    // DebouncingOnClickListener drops rapid repeated taps, so the account screen is not started
    // twice by a double tap.
    goToLoginButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoToLoginClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroAccountFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The listener is removed before the reference is dropped, so the view can no longer call into
    // a released fragment.
    goToLoginButton.setOnClickListener(null);
    goToLoginButton = null;
  }
}
