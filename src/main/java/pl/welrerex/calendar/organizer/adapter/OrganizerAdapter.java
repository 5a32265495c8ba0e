/*
 * Base for organizer-entry lists: it holds the OrganizerItem list it shares with subclasses, binds
 * each row's time and text, and forwards row clicks to an optional listener. Subclasses supply
 * onCreateViewHolder with a layout suitable for OrganizerViewHolder.
 */
package pl.welrerex.calendar.organizer.adapter;

import androidx.recyclerview.widget.RecyclerView;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.TimeZone;

import pl.welrerex.calendar.model.OrganizerItem;

public abstract class OrganizerAdapter extends RecyclerView.Adapter<OrganizerViewHolder> {

    List<OrganizerItem> items;

    /**
     * Package-private, so only adapters in this package can extend it; the list is kept by
     * reference.
     */
    OrganizerAdapter(List<OrganizerItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(OrganizerViewHolder holder, int position) {

        OrganizerItem organizerItem = items.get(position);

        // getDateTime is taken as epoch milliseconds and shown as hours and minutes in the
        // device's default time zone.
        DateTime dateTime = DateTime.forInstant(organizerItem.getDateTime(), TimeZone.getDefault());

        holder.time.setText(dateTime.format("hh:mm"));
        holder.text.setText(organizerItem.getText());

        // The listener field is read at click time, so it may be set after binding.
        holder.itemView.setOnClickListener(view -> {
            if (onItemClickListener != null)
                onItemClickListener.onItemClicked();
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Replaces the list reference only; call a notify method afterwards so the RecyclerView
     * redraws.
     */
    public void setItems(List<OrganizerItem> items) {
        this.items = items;
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClicked();
    }

}
