/*
 * Lists the mixed entries of the main calendar screen in a RecyclerView. Each
 * CalendarFragment_TextItem is classed as a note, an organizer entry or an extra holiday by which
 * of its texts is non-empty, and that class picks the layout and the holder. Notes get a styled
 * label and a scalable font, organizer entries get a formatted time and text, and holidays get
 * plain text. Note and organizer rows forward clicks to two separate adapter-level listeners that
 * receive no item data, while holiday rows get no click handler.
 */
package pl.welrerex.calendar.organizer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.TimeZone;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.model.CalendarFragment_TextItem;

//=================================== WIDOK OKNA GŁÓWNEGO APLIKACJI
public class MultipleItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and matched in both create and bind;
     * onCreateViewHolder gives any value other than TYPE_NOTE or TYPE_ORGANIZER the holiday
     * layout.
     */
    private static int TYPE_NOTE = 1;
    private static int TYPE_ORGANIZER = 2;
    private static int TYPE_HOLIDAY = 3;

    //POBIERAM LISTĘ I KONTEKST
    private Context context;
    /**
     * Read by position in every callback; the adapter keeps the caller's list itself rather than
     * its own copy.
     */
    private ArrayList<CalendarFragment_TextItem> textItems;

    /**
     * Relative text scale used only for note rows; 1.0 keeps the layout's own text size.
     */
    private float noteFontSize = 1.0f;

    public MultipleItemsAdapter (Context context, ArrayList<CalendarFragment_TextItem> textItems){
        this.context = context;
        this.textItems = textItems;

    }

    /**
     * Only note rows bound after this call use the new size; rows already on screen keep the old
     * size until they are rebound.
     */
    public void setNoteFontSize(float size) { this.noteFontSize = size; }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_NOTE) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_note, parent, false);
            return new NoteViewHolder(v);
        } else if (viewType == TYPE_ORGANIZER) {
            View v = LayoutInflater.from(context).inflate(R.layout.list_item_organizer_small, parent, false);
            return new OrganizerItemHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_extraholiday, parent, false);
            return new ExtraHolidayHolder(v);
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Note text takes priority, so an item with both note and organizer text shows as a note.
        // TextUtils.isEmpty treats null and "" alike, so an item with neither text counts as a
        // holiday even if its holiday text is empty too.
        if (!TextUtils.isEmpty(textItems.get(position).getNoteText())) {
            return TYPE_NOTE;
        } else if (!TextUtils.isEmpty(textItems.get(position).getOrganizerText())) {
            return TYPE_ORGANIZER;
        } else {
            return TYPE_HOLIDAY;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recomputing the type here picks the same branch that created this holder, so the casts
        // below match the holder class.
        if (getItemViewType(position) == TYPE_NOTE) {
            NoteViewHolder noteViewHolder =  (NoteViewHolder) holder;
            noteViewHolder.setNoteDetails(textItems.get(position));
            // Replaces the listener set in the NoteViewHolder constructor, so clicks go to
            // onNoteItemClickListener. The field is read at click time, so setting the listener
            // after binding still works.
            holder.itemView.setOnClickListener(view -> {
                if (onNoteItemClickListener != null)
                    onNoteItemClickListener.onItemClicked();
            });
        } else if (getItemViewType(position) == TYPE_ORGANIZER) {
            OrganizerItemHolder organizerItemHolder =  (OrganizerItemHolder) holder;
            organizerItemHolder.setOrganizerItemDetails(textItems.get(position));
            // Same replacement as for notes, routed to the organizer listener.
            holder.itemView.setOnClickListener(view -> {
                if (onOrganizerItemClickListener != null)
                    onOrganizerItemClickListener.onItemClicked();
            });
        } else {
            ExtraHolidayHolder extraHolidayHolder =  (ExtraHolidayHolder) holder;
            // Holiday rows get no click handler.
            extraHolidayHolder.setHolidayDetails(textItems.get(position));
        }
    }

    @Override
    public int getItemCount() {

        return textItems.size();
    }

    /**
     * Swaps the list reference only; the caller must call a notify method such as
     * notifyDataSetChanged before the RecyclerView shows the new list.
     */
    public void setTextItems(ArrayList<CalendarFragment_TextItem> textItems) {
        this.textItems = textItems;
    }

    /**
     * Typed with OrganizerAdapter's listener interface, unlike the note listener, so a handler
     * written for OrganizerAdapter can be passed here too.
     */
    private OrganizerAdapter.OnItemClickListener onOrganizerItemClickListener;

    public void setOnOrganizerItemClickListener(OrganizerAdapter.OnItemClickListener onOrganizerItemClickListener) {
        this.onOrganizerItemClickListener = onOrganizerItemClickListener;
    }

    private OnItemClickListener onNoteItemClickListener;

    public void setOnNoteItemClickListener(OnItemClickListener onNoteItemClickListener) {
        this.onNoteItemClickListener = onNoteItemClickListener;
    }

    /**
     * Callbacks carry no arguments, so the receiver cannot tell which row was tapped.
     */
    public interface OnItemClickListener {
        void onItemClicked();
    }

    //==================== NOTATKA W OKNIE GŁÓWNYM ======================================
    class NoteViewHolder extends RecyclerView.ViewHolder{

        private TextView textNote;
        OnItemClickListener onItemClickListener;


        NoteViewHolder(View noteView){
            super(noteView);
            textNote = noteView.findViewById(R.id.textView_note);
            noteView.setOnClickListener(view -> {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClicked();
            });
        }

        /**
         * Builds "Notatka: " followed by the note text; the first 9 characters are exactly that
         * label, which gets a fixed colour and bold style, and then a size span covers the whole
         * string.
         */
        void setNoteDetails (CalendarFragment_TextItem textItem){
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("Notatka: "
                    + textItem.getNoteText());
            ForegroundColorSpan foreColor = new ForegroundColorSpan(Color.rgb(122, 240, 255));
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            // With INCLUSIVE_INCLUSIVE, text inserted at either edge of the label also takes its
            // colour and bold style.
            spannableStringBuilder.setSpan(foreColor, 0, 9,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableStringBuilder.setSpan(boldSpan, 0, 9,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // Sizes above 3.0 fall back to 1.0: with noteFontSize 2.0 the note renders at double
            // size, while with 3.5 it renders at normal size.
            spannableStringBuilder.setSpan(new RelativeSizeSpan(noteFontSize > 3.0f ? 1.0f : noteFontSize), 0, spannableStringBuilder.length(), 0);
            textNote.setText(spannableStringBuilder);

        }
    }
    //==================== ORGANIZER W OKNIE GŁÓWNYM ======================================
    class OrganizerItemHolder extends RecyclerView.ViewHolder {

        private TextView timeOrganizer;
        private TextView prefixOrganizer;
        private TextView textOrganizer;

        OrganizerAdapter.OnItemClickListener onItemClickListener;

        OrganizerItemHolder(View organizerView){
            super(organizerView);
            textOrganizer = organizerView.findViewById(R.id.organizer_text);
            prefixOrganizer = organizerView.findViewById(R.id.organizer_prefix);
            timeOrganizer = organizerView.findViewById(R.id.organizer_time);
            organizerView.setOnClickListener(view -> {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClicked();
            });
        }

        void setOrganizerItemDetails (CalendarFragment_TextItem textItem){
            // getDateTime is taken as epoch milliseconds and converted in the device's default
            // time zone before it is formatted to hours and minutes.
            DateTime dateTime = DateTime.forInstant(textItem.getDateTime(), TimeZone.getDefault());
            timeOrganizer.setText(dateTime.format("hh:mm"));
            textOrganizer.setText(textItem.getOrganizerText());

        }
    }
    //==================== EXTRA HOLIDAY W OKNIE GŁÓWNYM ======================================
    class ExtraHolidayHolder extends RecyclerView.ViewHolder{

        private TextView textHoliday;

        ExtraHolidayHolder(View holidayView){
            super(holidayView);
            textHoliday = holidayView.findViewById(R.id.textView_extraHoliday);
        }

        void setHolidayDetails (CalendarFragment_TextItem textItem){
            // Holiday rows show only the extra holiday text, with no styling.
            textHoliday.setText(textItem.getExtraHolidayText());

        }
    }


}
