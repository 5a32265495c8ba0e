/*
 * Assigns AppIntroActivity.nextButton by looking up R.id.next in the activity's view tree, and
 * clears it on unbind.
 */
package pl.welrerex.calendar.intro;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.welrerex.calendar.R;

public class AppIntroActivity_ViewBinding implements Unbinder {
  private AppIntroActivity target;

  @UiThread
  public AppIntroActivity_ViewBinding(AppIntroActivity target) {
    // Uses the window's decor view as the root, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppIntroActivity_ViewBinding(AppIntroActivity target, View source) {
    this.target = target;

    target.nextButton = Utils.findRequiredView(source, R.id.next, "field 'nextButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AppIntroActivity target = this.target;
    // A second unbind throws, because target is nulled after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nextButton = null;
  }
}
