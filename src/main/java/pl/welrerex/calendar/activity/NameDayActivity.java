/*
 * Shows one day's stored name-day reminders, together with the name days listed for that day in a
 * raw text resource, and lets the user add or delete reminders from the menu. onCreate loads the
 * reminders from the database into both the text view and an adapter used by the delete dialog. It
 * then scans the resource for the first line keyed by the day and month. Adding or deleting a
 * reminder writes to the database and calls recreate(), so onCreate rebuilds the whole screen from
 * the stored data.
 */
package pl.welrerex.calendar.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import hirondelle.date4j.DateTime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.model.NameDay;

public class NameDayActivity extends AppCompatActivity {

	/**
	 * Holds epoch milliseconds, read with getLong and converted in the device's default time zone.
	 */
	public static final String EXTRA_DATE = "extra.date";

	/**
	 * nameDayList and adapter are filled in the same order, so a row index in the delete dialog is
	 * also an index into nameDayList.
	 */
	private List<NameDay> nameDayList;
	private DateTime date;
	private ArrayAdapter<String> adapter;

	private void addNameDay(String nameDay) {
		DatabaseHelper.getNameDayDAO().create(new NameDay(date, nameDay));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StringBuilder stringBuilder = new StringBuilder();

		Bundle bundle = getIntent().getExtras();
		date = DateTime.forInstant(bundle.getLong(EXTRA_DATE), TimeZone.getDefault());

		adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1);
		nameDayList = DatabaseHelper.getNameDayDAO().getNameDays(date);

		// The reminder header is added only when reminders exist, and a blank line separates them
		// from the resource section.
		if (!nameDayList.isEmpty()) {
			stringBuilder.append("Ustawiono przypomnienie:\n");
			for (NameDay nameDay : nameDayList) {
				String name = nameDay.getName();
				adapter.add(name);
				stringBuilder.append(name).append('\n');
			}
			stringBuilder.append('\n');
		}

		setContentView(R.layout.activity_name_day);

		TextView textView = (TextView)findViewById(R.id.imieniny);
		TextView dataTV = (TextView)findViewById(R.id.date);

		dataTV.setText(date.format("DD MMMM YYYY", new Locale("pl")));

		// D gives the day without padding and MM gives a zero-padded month, so the resource lines
		// must begin with the key in exactly this form.
		String slowna = date.format("D.MM");

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.imieniny)));

			String linia;

			while ((linia = reader.readLine()) != null) {
				// Only the first matching line is used. Its first space-separated token is the
				// key, and each remaining token is printed on its own line as a name.
				if (linia.startsWith(slowna)) {
					String[] tablica = linia.split(" ");
					stringBuilder.append("Imieniny:").append('\n');
					for (int i = 1; i < tablica.length; i++) {
						stringBuilder.append(tablica[i]).append('\n');
					}
					break;
				}
			}

			textView.setText(stringBuilder.toString());

			reader.close();
		} catch (IOException ignored) {
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.name_day, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		final int id = menuItem.getItemId();

        // Whichever item is picked, the method still returns the result of
        // super.onOptionsItemSelected.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.delete) {
            showDeleteNameDayPopup();
        } else if (id == R.id.add) {
            showAddNameDayPopup();
        }

		return super.onOptionsItemSelected(menuItem);
	}

	private void showAddNameDayPopup() {
        final EditText input = new EditText(this);

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.addNameDay))
                .setView(input)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        String nameDay = input.getText().toString();
                        addNameDay(nameDay);
                        // recreate() reruns onCreate, so the new reminder appears in both the text
                        // and the delete list.
                        recreate();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // cancel
                    }
                })
                .show();
    }

    private void showDeleteNameDayPopup() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.deleteNameDay))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // which is the row index in adapter, and it matches nameDayList because
                        // both were filled in the same loop; the entry is deleted by date and
                        // name.
                        DatabaseHelper.getNameDayDAO().deleteNameDay(date, nameDayList.get(which).getName());
                        recreate();
                    }
                })
                .setNeutralButton("Anuluj", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // cancel
                    }
                })
                .show();
    }
}
