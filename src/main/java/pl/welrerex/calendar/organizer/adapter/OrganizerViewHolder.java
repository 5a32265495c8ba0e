/*
 * Holds the views of one organizer row. ButterKnife.bind fills the annotated fields from itemView
 * through OrganizerViewHolder_ViewBinding, which writes them directly, so they must not be
 * private.
 */
package pl.welrerex.calendar.organizer.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import pl.welrerex.calendar.R;

class OrganizerViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.organizer_time)
    TextView time;
    @BindView(R.id.organizer_prefix)
    TextView prefix;

    @BindView(R.id.organizer_text)
    TextView text;

    @BindView(R.id.organizer_delete)
    ImageButton deleteButton;

    @BindView(R.id.organizer_edit)
    ImageButton editButton;

    public OrganizerViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
