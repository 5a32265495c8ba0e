/*
 * Assigns IntroShiftSelectionFragment.shiftTypesList from R.id.shift_types_list, and clears it on
 * unbind.
 */
package pl.welrerex.calendar.intro;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.welrerex.calendar.R;

public class IntroShiftSelectionFragment_ViewBinding implements Unbinder {
  private IntroShiftSelectionFragment target;

  @UiThread
  public IntroShiftSelectionFragment_ViewBinding(IntroShiftSelectionFragment target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a ListView.
    target.shiftTypesList = Utils.findRequiredViewAsType(source, R.id.shift_types_list, "field 'shiftTypesList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroShiftSelectionFragment target = this.target;
    // A second unbind throws, because target is nulled after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shiftTypesList = null;
  }
}
