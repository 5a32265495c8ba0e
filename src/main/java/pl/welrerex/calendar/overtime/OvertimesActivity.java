/*
 * Builds an overtime report for each month of the current year and lets the user edit the starting
 * balance. onCreate injects the fields, loads the stored minutes into the hours and minutes
 * fields, wires the save button and then calls showOvertimes. Saving writes the new value to
 * SharedPreferences and rebuilds the whole report from it. Every amount is a signed int of
 * minutes, and formatMinutes turns each one into h:mm text.
 */
package pl.welrerex.calendar.overtime;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

import javax.inject.Inject;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.base.BaseActivity;
import pl.welrerex.calendar.worktime.WorkTimeProvider;

/**
 * Shows the overtime of the current year: for each month from January to the current one, the
 * duty time (WorkTimeProvider) against the month's norm (working days times 8 hours, from
 * BaseWorkDaysProvider), and the total, which starts from the user's initial overtime
 * (INITIAL_OVERTIMES_MINUTES_PREFS, the value that backup and sync carry). The initial overtime can
 * be changed here.
 */
public class OvertimesActivity extends BaseActivity {

    /**
     * SharedPreferences key holding signed total minutes; a missing value reads as 0.
     */
    private static final String INITIAL_OVERTIMES_MINUTES_PREFS = "INITIAL_OVERTIMES_MINUTES_PREFS";
    /**
     * 480 minutes, so a month with 21 working days has a norm of 10080 minutes, shown as 168:00.
     */
    private static final int NORM_MINUTES_PER_WORKING_DAY = 8 * 60;

    @Inject
    SharedPreferences preferences;
    @Inject
    BaseWorkDaysProvider baseWorkDaysProvider;
    @Inject
    WorkTimeProvider workTimeProvider;

    private EditText initialHours;
    private EditText initialMinutes;
    private TextView total;
    private TextView months;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overtimes);
        // Must run before the preferences read and showOvertimes below, because the injected
        // fields are null until this call.
        getAppComponent().inject(this);
        setTitle(R.string.overtimes_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initialHours = findViewById(R.id.overtimes_initial_hours);
        initialMinutes = findViewById(R.id.overtimes_initial_minutes);
        total = findViewById(R.id.overtimes_total);
        months = findViewById(R.id.overtimes_months);

        int initial = preferences.getInt(INITIAL_OVERTIMES_MINUTES_PREFS, 0);
        // The sign goes only on the hours field: -90 shows "-1" and "30", and -30 shows "-0" and
        // "30", so the sign survives even with zero hours.
        initialHours.setText((initial < 0 ? "-" : "") + Math.abs(initial) / 60);
        initialMinutes.setText(String.valueOf(Math.abs(initial) % 60));
        findViewById(R.id.overtimes_initial_save).setOnClickListener(v -> saveInitialOvertimes());

        showOvertimes();
    }

    /**
     * The sign of the hours field applies to the minutes too, so "-1" and "30" store -90.
     */
    private void saveInitialOvertimes() {
        String hoursText = initialHours.getText().toString().trim();
        String minutesText = initialMinutes.getText().toString().trim();
        int hours = parse(hoursText);
        // Minutes are reduced modulo 60 and any minus sign on them is ignored: "75" becomes 15 and
        // the extra hour is lost.
        int minutes = Math.abs(parse(minutesText)) % 60;
        int value = Math.abs(hours) * 60 + minutes;
        // The sign comes from the text rather than the parsed number, because "-0" parses to 0; so
        // "-0" with "30" stores -30.
        if (hoursText.startsWith("-")) {
            value = -value;
        }
        // showOvertimes runs right after this, and apply() already updates the in-memory
        // preferences, so it reads the new value.
        preferences.edit().putInt(INITIAL_OVERTIMES_MINUTES_PREFS, value).apply();
        showOvertimes();
    }

    /**
     * Empty, non-numeric or out-of-int-range text gives 0, so a blank field saves as zero.
     */
    private int parse(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void showOvertimes() {
        DateTime today = DateTime.today(TimeZone.getDefault());
        String[] monthNames = getResources().getStringArray(R.array.month_year_picker_months);
        StringBuilder text = new StringBuilder();
        int sum = preferences.getInt(INITIAL_OVERTIMES_MINUTES_PREFS, 0);
        // Runs from January up to and including the current month; sum carries the running total
        // on top of the initial value.
        for (int month = 1; month <= today.getMonth(); month++) {
            DateTime first = DateTime.forDateOnly(today.getYear(), month, 1);
            // The current month also ends at its last day, so its norm counts working days that
            // are still to come.
            DateTime last = first.getEndOfMonth();
            // Both instants fall on the month's first and last day, and provideWorkDays counts
            // both of those days.
            int workingDays = baseWorkDaysProvider.provideWorkDays(first.getMilliseconds(TimeZone.getDefault()),
                                                                   last.getMilliseconds(TimeZone.getDefault()));
            int normMinutes = workingDays * NORM_MINUTES_PER_WORKING_DAY;
            int dutyMinutes = workTimeProvider.countDutyTimeInMinutes(first, last);
            // For example 22 working days give a norm of 10560; a duty time of 11000 gives an
            // overtime of 440, shown as 7:20.
            int overtime = dutyMinutes - normMinutes;
            sum += overtime;
            // monthNames is indexed from 0, hence month - 1; the array needs at least as many
            // entries as the current month number.
            text.append(getString(R.string.overtimes_month_row, monthNames[month - 1] + " " + today.getYear(),
                                  formatMinutes(dutyMinutes), formatMinutes(normMinutes), formatMinutes(overtime)))
                .append('\n');
        }
        months.setText(text.toString());
        total.setText(getString(R.string.overtimes_total, formatMinutes(sum)));
    }

    /**
     * For example -90 gives "-1:30" and 485 gives "8:05".
     */
    static String formatMinutes(int minutes) {
        // The sign is added apart from the digits, so -30 gives "-0:30"; dividing -30 directly
        // would lose it and give "0:30".
        return (minutes < 0 ? "-" : "") + Math.abs(minutes) / 60 + ":" + String.format("%02d", Math.abs(minutes) % 60);
    }
}
