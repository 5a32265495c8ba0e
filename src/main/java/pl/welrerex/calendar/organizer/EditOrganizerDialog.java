/*
 * Dialog fragment in which the user sets an organizer entry's time, how long before that time its
 * reminder fires, and its text. Optional arguments prefill an existing entry's id, event time,
 * reminder time and text; without them the id stays -1, which the caller treats as a new entry.
 * Two toggle buttons switch between the event-time panel and the reminder panel. The confirm
 * button passes the raw picker values and the text to the listener set through setListener, then
 * closes the dialog.
 */
package pl.welrerex.calendar.organizer;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

import pl.welrerex.calendar.R;

public class EditOrganizerDialog extends DialogFragment {

    public static final String EDIT_ORGANIZER_ID = "edit_organizer_id_arg";
    public static final String EDIT_ORGANIZER_TIME = "edit_organizer_time_arg";
    public static final String EDIT_ORGANIZER_EVENT = "edit_organizer_event_arg";
    public static final String EDIT_ORGANIZER_NOTIFICATION_TIME = "edit_organizer_notification_time_arg";

    private OrganizerItemDataEnteredListener listener;
    private EditText text;
    private TimePicker timePicker;
    private TimePicker timePickerPrzypomnienie;
    /**
     * -1 marks a new entry and is replaced only when the arguments carry EDIT_ORGANIZER_ID.
     */
    private int id = -1;
    private Button ustawPrzypomnienie;
    private Button godzinaDzienniczka;
    private LinearLayout cl_ustawPrzypomnienie;
    private LinearLayout cl_godzinaDzienniczka;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_organizer_edit, null);

        timePicker = view.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        timePickerPrzypomnienie = view.findViewById(R.id.time_picker_przypomnienie);
        timePickerPrzypomnienie.setIs24HourView(true);
        // A new entry gets a default reminder offset of 0 h 5 min, which the arguments overwrite
        // when present.
        timePickerPrzypomnienie.setCurrentHour(0);
        timePickerPrzypomnienie.setCurrentMinute(5);
        text = view.findViewById(R.id.event);
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        AppCompatImageButton positiveButton = view.findViewById(R.id.positive_button);
        AppCompatImageButton negativeButton = view.findViewById(R.id.negative_button);
        godzinaDzienniczka = view.findViewById(R.id.btn_godzina_dzienniczka);
        ustawPrzypomnienie = view.findViewById(R.id.btn_ustaw_przypomnienie);
        cl_godzinaDzienniczka = view.findViewById(R.id.cl_godzina_dzienniczka);
        cl_ustawPrzypomnienie = view.findViewById(R.id.cl_ustaw_przypomnienie);

        Bundle arguments = getArguments();
        if (arguments != null) {
            id = arguments.getInt(EDIT_ORGANIZER_ID, -1);
            text.setText(arguments.getString(EDIT_ORGANIZER_EVENT, ""));
            long dateTime = arguments.getLong(EDIT_ORGANIZER_TIME, 0L);
            long notifyTime = arguments.getLong(EDIT_ORGANIZER_NOTIFICATION_TIME, 0L);
            // Turns the gap between event and reminder from milliseconds into whole minutes, then
            // splits it: an event at 10:00 with a reminder at 08:45 is 4500000 ms, which is 75
            // minutes, or 1 h 15 min.
            long diff = (dateTime - notifyTime) / 1000L / 60L;
            long hour = diff / 60L;
            long minutes = diff % 60;

            timePickerPrzypomnienie.setCurrentHour((int) hour);
            timePickerPrzypomnienie.setCurrentMinute((int) minutes);
            // Reads the event instant in the default zone, the same zone OrganizerActivity uses to
            // build it.
            DateTime dateAndTime = DateTime.forInstant(dateTime, TimeZone.getDefault());
            timePicker.setCurrentHour(dateAndTime.getHour());
            timePicker.setCurrentMinute(dateAndTime.getMinute());
        }

        // Clears both toggle highlights so that setButtonsListeners can then mark only the
        // event-time button as selected.
        setButtonsDefaultBorderBg();
        // These are the layout's own image buttons, not the AlertDialog buttons, so closing on
        // confirm happens explicitly in onPositiveButtonClicked.
        positiveButton.setOnClickListener(v -> onPositiveButtonClicked());
        negativeButton.setOnClickListener(v -> dismiss());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        setButtonsListeners();
        return builder.create();
    }

    private void setButtonsListeners() {
        // Each toggle first clears both highlights, then highlights itself and shows its own panel
        // while hiding the other, so one panel is visible after any click.
        godzinaDzienniczka.setOnClickListener(view -> {
            setButtonsDefaultBorderBg();
            godzinaDzienniczka.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.orginizer_selected_button_border_bg));
            cl_godzinaDzienniczka.setVisibility(View.VISIBLE);
            cl_ustawPrzypomnienie.setVisibility(View.GONE);
        });

        ustawPrzypomnienie.setOnClickListener(view -> {
            setButtonsDefaultBorderBg();
            ustawPrzypomnienie.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.orginizer_selected_button_border_bg));
            cl_godzinaDzienniczka.setVisibility(View.GONE);
            timePickerPrzypomnienie.setIs24HourView(true);
            cl_ustawPrzypomnienie.setVisibility(View.VISIBLE);
        });

        // ustawiam na starcie ze wybrane zdarzenie bedzie to godzinaDzienniczka
        godzinaDzienniczka.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.orginizer_selected_button_border_bg));
    }

    private void setButtonsDefaultBorderBg() {
        ustawPrzypomnienie.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.orginizer_default_button_border_bg));
        godzinaDzienniczka.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.orginizer_default_button_border_bg));
    }

    private void onPositiveButtonClicked() {
        Log.d("POWIADOMIENIA_BUG", "onPositiveButtonClicked: clicked");
        // The listener is a plain field, not an argument, so a fragment the system restores has
        // none until setListener runs again; without one, the input is dropped and the dialog
        // still closes.
        if (listener != null) {
            // Hours come in the range 0–23 and minutes 0–59; the second pair is an offset before
            // the event, not a clock time.
            listener.onDataEntered(
                    id,
                    timePicker.getCurrentHour(),
                    timePicker.getCurrentMinute(),
                    timePickerPrzypomnienie.getCurrentHour(),
                    timePickerPrzypomnienie.getCurrentMinute(),
                    text.getText().toString()
            );
        }

        dismiss();
    }

    public void setListener(OrganizerItemDataEnteredListener listener) {
        this.listener = listener;
    }

}
