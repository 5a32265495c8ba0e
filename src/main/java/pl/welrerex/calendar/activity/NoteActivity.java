/*
 * Edits the single note kept for one calendar day. The timestamp from the intent is cut down to a
 * date, and the first note stored for that date is loaded, or a new Note is prepared if none
 * exists. Leaving by back or up saves the text, unless the text is blank, in which case a delete
 * confirmation is shown and its confirm button closes the screen. After a change, the calendar
 * cell is repainted, the widget is updated and a redraw flag is set in the default shared
 * preferences.
 */
package pl.welrerex.calendar.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.TimeZone;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.model.Note;
import pl.welrerex.calendar.utils.CalendarCellViewManager;

public class NoteActivity extends AppCompatActivity {

	private static final String TAG = "note_activity";
	/**
	 * Holds epoch milliseconds; -1 stands for an absent extra.
	 */
	public static final String EXTRA_NOTE_DATE_TIMESTAMP = "extra.note.date.timestamp";
	
	private EditText noteTextEdit;
    private DateTime date;
    /**
     * Decides whether saveNote inserts a new row or updates an existing one.
     */
    private boolean createdNewNote = false;
    
	private Note note;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note);

		noteTextEdit = (EditText) findViewById(R.id.note_edit_text);

		Bundle bundle = getIntent().getExtras();
		long epoch = bundle.getLong(EXTRA_NOTE_DATE_TIMESTAMP, -1L);
		if (epoch == -1L) {
			Log.e(TAG, "Invalid timestamp");
			finish();
		}
		date = DateTime.forInstant(epoch, TimeZone.getDefault());
		// Drops the time of day so that the query and a new note's date refer to the whole day,
		// whatever time the timestamp carried.
		date = DateTime.forDateOnly(date.getYear(), date.getMonth(), date.getDay());
		List<Note> notes = DatabaseHelper.getNoteDAO().queryForDate(date);
		if (notes.size() == 0) {
            note = new Note();
			note.setDate(date);
            createdNewNote = true;
		} else {
			// When several notes exist for the date, only the first is edited.
			note = notes.get(0);
		}

        noteTextEdit.setText(note.getText());

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * Blank or whitespace-only text asks to delete instead of saving. Returns false then: the
	 * dialog's confirm button closes the screen, so the caller must not close it.
	 */
	private boolean handleBeforeClosing() {
		if (noteTextEdit.getText().toString().trim().length() == 0) {
			deleteNote();
			return false;
		} else {
			saveNote();
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		// When the delete dialog was shown, back returns without closing, leaving the dialog's
		// confirm button to finish the screen.
		if (!handleBeforeClosing()) return;
		repaintCellOnCalendar();
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.note, menu);
		return true;
	}

	private void repaintCellOnCalendar() {
		CalendarCellViewManager.getInstance().repaintCell(date);
		ShiftCalendarApplication.updateWidget();
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean("instance.state.needs.redraw", true)
				.apply();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Hides the soft keyboard before any menu action closes or redraws the screen.
		preventKeyboardFromMessingInCalendar();
        boolean deleteNote = false;

		switch (item.getItemId()) {
			case android.R.id.home:
				// Up behaves like back; returning here stops the fall-through to finish() while
				// the delete dialog is open.
				if (!handleBeforeClosing()) return true;
				break;
			case R.id.notatka_usun:
				deleteNote = true;
				break;
			case R.id.notatka_zapisz:
				saveNote();
				break;
		}

        // Any other item id, including save and up after saving, repaints the cell and finishes.
        if (deleteNote) {
            deleteNote();
        } else {
            repaintCellOnCalendar();
            finish();
        }

		return true;
	}
	
	private void preventKeyboardFromMessingInCalendar() {
		InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(noteTextEdit.getWindowToken(), 0);		
	}	
	
	/**
	 * Only the confirm button deletes, repaints and finishes; cancelling leaves the screen open
	 * with its text.
	 */
	public void deleteNote() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.delete_note)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.ask_to_delete)
				.setPositiveButton(R.string.delete, (dialog, which) -> {
                    DatabaseHelper.getNoteDAO().delete(note);
                    repaintCellOnCalendar();
                    finish();
                })
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, null)
                .show();
        }

	/**
	 * Copies the edited text into the note, then inserts or updates it according to
	 * createdNewNote.
	 */
	public void saveNote() {
		note.setText(noteTextEdit.getText().toString());
		if (createdNewNote) {
            DatabaseHelper.getNoteDAO().create(note);
		} else {
            DatabaseHelper.getNoteDAO().update(note);
		}
	}
}
