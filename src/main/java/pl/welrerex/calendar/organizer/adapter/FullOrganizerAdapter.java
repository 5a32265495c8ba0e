/*
 * Shows organizer entries as full rows with edit and delete buttons. It inflates
 * list_item_organizer and lets OrganizerAdapter fill the time, the text and the row-click handler.
 * It then attaches per-row button handlers that pass that row's OrganizerItem to one shared
 * OnButtonClickListener. The listener is optional and can be set before or after binding, because
 * each handler reads the field only when clicked.
 */
package pl.welrerex.calendar.organizer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.model.OrganizerItem;

public class FullOrganizerAdapter extends OrganizerAdapter {

    private OnButtonClickListener onButtonClickListener;

    public FullOrganizerAdapter(List<OrganizerItem> organizerItems) {
        super(organizerItems);
    }

    @Override
    public OrganizerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The buttons are bound as optional views, so this layout must contain organizer_delete
        // and organizer_edit, or the setOnClickListener calls in onBindViewHolder fail on null.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_organizer, parent, false);
        return new OrganizerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OrganizerViewHolder holder, int position) {
        // Runs first so that the time, the text and the row click handler are set before the
        // buttons are wired.
        super.onBindViewHolder(holder, position);

        // Captured by both lambdas, so a click reports the item bound here; if the list changes
        // without a rebind, the old item is still the one reported.
        OrganizerItem organizerItem = items.get(position);

        holder.deleteButton.setOnClickListener(view -> {
            if (onButtonClickListener != null)
                onButtonClickListener.onOrganizerItemDeleteClicked(organizerItem);
        });

        holder.editButton.setOnClickListener(view -> {
            if (onButtonClickListener != null)
                onButtonClickListener.onOrganizerItemEditClicked(organizerItem);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {
        void onOrganizerItemEditClicked(OrganizerItem organizerItem);
        void onOrganizerItemDeleteClicked(OrganizerItem organizerItem);
    }
}
