/*
 * Only the row layout differs from OrganizerAdapter. The item list, the binding and the view
 * holder are inherited unchanged.
 */
package pl.welrerex.calendar.organizer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.model.OrganizerItem;

/**
 * Organizer list without the edit and delete buttons, for the calendar's day list.
 */
public class SmallOrganizerAdapter extends OrganizerAdapter {

    public SmallOrganizerAdapter(List<OrganizerItem> organizerItems) {
        super(organizerItems);
    }

    @Override
    public OrganizerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself, while the
        // parent still supplies the row's layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_organizer_small, parent, false);
        return new OrganizerViewHolder(itemView);
    }
}
