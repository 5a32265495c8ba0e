/*
 * Wires AboutFragment's @BindView fields to views in an inflated layout. The constructor looks
 * each one up by id in the source view and stores it into the fragment. unbind nulls the same
 * fields so the fragment no longer holds the views, and it may run once per binding.
 */
package pl.welrerex.calendar.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.welrerex.calendar.R;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  public AboutFragment_ViewBinding(AboutFragment target, View source) {
    this.target = target;

    // Throws if no view with this id exists in source or if it is not a TextView; the quoted field
    // name is only used in that error message.
    target.aFileChooserLink = Utils.findRequiredViewAsType(source, R.id.aFileChooserLink, "field 'aFileChooserLink'", TextView.class);
    target.caldroidLink = Utils.findRequiredViewAsType(source, R.id.caldroidLink, "field 'caldroidLink'", TextView.class);
    target.colorPickerPreferenceLink = Utils.findRequiredViewAsType(source, R.id.colorPickerPreferenceLink, "field 'colorPickerPreferenceLink'", TextView.class);
    target.photoViewLink = Utils.findRequiredViewAsType(source, R.id.photoViewLink, "field 'photoViewLink'", TextView.class);
    target.glowPadViewLink = Utils.findRequiredViewAsType(source, R.id.glowpadLink, "field 'glowPadViewLink'", TextView.class);
    target.welrerexEmail = Utils.findRequiredViewAsType(source, R.id.welrerex_email, "field 'welrerexEmail'", TextView.class);
    target.appName = Utils.findRequiredViewAsType(source, R.id.TextView01, "field 'appName'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutFragment target = this.target;
    // A second unbind call finds target already cleared and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the check above catches any later repeat call.
    this.target = null;

    target.aFileChooserLink = null;
    target.caldroidLink = null;
    target.colorPickerPreferenceLink = null;
    target.photoViewLink = null;
    target.glowPadViewLink = null;
    target.welrerexEmail = null;
    target.appName = null;
  }
}
