/*
 * Binds OrganizerActivity's views for ButterKnife. It finds the events RecyclerView and the add
 * button in the window's decor view, assigns the list to the activity field, and routes button
 * clicks to fabClicked through a debouncing listener. unbind clears these references and may run
 * only once.
 */
package pl.welrerex.calendar.organizer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.welrerex.calendar.R;

public class OrganizerActivity_ViewBinding implements Unbinder {

    private OrganizerActivity target;
    private View fabView;

    public OrganizerActivity_ViewBinding(OrganizerActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public OrganizerActivity_ViewBinding(final OrganizerActivity target, View source) {
        this.target = target;

        target.eventsRecyclerView = Utils.findRequiredViewAsType(source, R.id.events, "field 'eventsRecyclerView'", RecyclerView.class);
        View view = Utils.findRequiredView(source, R.id.organizer_fab, "method 'fabClicked'");
        fabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.fabClicked();
            }
        });
    }

    @Override
    public void unbind() {
        final OrganizerActivity target = this.target;
        // target doubles as the bound flag: null means unbind has already run, so a second call
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.eventsRecyclerView = null;

        fabView.setOnClickListener(null);
        fabView = null;
    }
}
