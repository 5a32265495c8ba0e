/*
 * Fills OrganizerViewHolder's view fields from a row view, and unbind sets them back to null.
 * Three views must be present, while the two buttons may be missing, and a second unbind throws.
 */
package pl.welrerex.calendar.organizer.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.welrerex.calendar.R;

public class OrganizerViewHolder_ViewBinding implements Unbinder {
  private OrganizerViewHolder target;

  public OrganizerViewHolder_ViewBinding(OrganizerViewHolder target, View source) {
    this.target = target;

    // Required views: a missing id or a view of the wrong type throws, and the message names the
    // field.
    target.time = Utils.findRequiredViewAsType(source, R.id.organizer_time, "field 'time'", TextView.class);
    target.prefix = Utils.findRequiredViewAsType(source, R.id.organizer_prefix, "field 'prefix'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.organizer_text, "field 'text'", TextView.class);
    // Optional views: these stay null when the layout lacks the id, so layouts without the buttons
    // still bind.
    target.deleteButton = Utils.findOptionalViewAsType(source, R.id.organizer_delete, "field 'deleteButton'", ImageButton.class);
    target.editButton = Utils.findOptionalViewAsType(source, R.id.organizer_edit, "field 'editButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    OrganizerViewHolder target = this.target;
    // The target is nulled on the first call, so a second unbind throws instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.time = null;
    target.prefix = null;
    target.text = null;
    target.deleteButton = null;
    target.editButton = null;
  }
}
