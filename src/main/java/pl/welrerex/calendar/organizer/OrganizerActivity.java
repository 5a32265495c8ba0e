/*
 * Screen that lists the organizer entries of one day, given as ARG_DATE in epoch milliseconds and
 * defaulting to the current time, and lets the user add, edit and delete them. Adding or editing
 * opens EditOrganizerDialog, whose callback turns the chosen clock time on that day and the
 * reminder offset into two millisecond values. It then inserts or updates the row, reloads the
 * list, and refreshes the next alarm, the calendar cell, the widget and a redraw flag. On Android
 * 13 and later, the add button first runs a permission helper, and a missing notification or
 * exact-alarm permission at start-up runs that helper instead of opening the add dialog.
 */
package pl.welrerex.calendar.organizer;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.inject.Inject;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.alarm.AlarmController;
import pl.welrerex.calendar.base.BaseActivity;
import pl.welrerex.calendar.database.OrganizerItemDao;
import pl.welrerex.calendar.model.OrganizerItem;
import pl.welrerex.calendar.organizer.adapter.FullOrganizerAdapter;
import pl.welrerex.calendar.utils.CalendarCellViewManager;
import pl.welrerex.calendar.utils.PermissionsUtils;

public class OrganizerActivity extends BaseActivity {

    public static final String ARG_DATE = "arg.date";
    public static final String ARG_START_IN_ADD_MODE = "arg.start.in.add.mode";
    /**
     * Must be registered as a field initializer, before the activity starts, as
     * registerForActivityResult requires; RESULT_OK opens an empty add dialog.
     */
    ActivityResultLauncher<Intent> alarmPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Toast.makeText(this, "Pozwolenie na alarm przyznane", Toast.LENGTH_SHORT).show();
                    startAddingNew(null);
                } else {
                    Toast.makeText(this, "Pozwolenie na alarm nie przyznane", Toast.LENGTH_SHORT).show();
                }
            });
    public static final String EDIT_ORGANIZER_DIALOG_TAG = "edit_organizer_dialog";

    private static final int ORGANIZER_NOTIFICATION_PERMISSION_CODE = 3678;

    @BindView(R.id.events)
    RecyclerView eventsRecyclerView;

    @Inject
    OrganizerItemDao organizerItemDao;

    @Inject
    AlarmController alarmController;

    private FullOrganizerAdapter adapter;

    private DateTime currentDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizer);
        // Injection and binding must come before initList, which reads organizerItemDao and
        // eventsRecyclerView.
        getAppComponent().inject(this);
        ButterKnife.bind(this);
        // Keeps the full instant, time of day included, but only its year, month and day are used
        // later.
        currentDate = DateTime.forInstant(
                getIntent().getLongExtra(ARG_DATE, System.currentTimeMillis()),
                TimeZone.getDefault()
        );

        initList();
        // The collected permission names only decide whether to call the helper, which receives
        // nothing but the startAdding flag.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
            List<String> permissionsList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.POST_NOTIFICATIONS);
            }
            AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            boolean canScheduleAlarms = alarmManager.canScheduleExactAlarms();
            if (!canScheduleAlarms) {
                permissionsList.add(Manifest.permission.SCHEDULE_EXACT_ALARM);
            }
            if (!permissionsList.isEmpty()) {
                // Passing false means the dialog is not opened after the permission flow even if
                // ARG_START_IN_ADD_MODE is set, and the return skips the add-mode check below.
                askForPermissions_AFTER_TIRAMISU(false);
                return;
            }
            if(getIntent().getBooleanExtra(ARG_START_IN_ADD_MODE, false)) {
                startAddingNew(null);
            }
        } else {
            if (getIntent().getBooleanExtra(ARG_START_IN_ADD_MODE, false)) {
                startAddingNew(null);
            }
        }
    }

    private void initList() {
        List<OrganizerItem> list = organizerItemDao.getSortedForDay(currentDate);

        eventsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FullOrganizerAdapter(list);
        adapter.setOnButtonClickListener(new FullOrganizerAdapter.OnButtonClickListener() {
            @Override
            public void onOrganizerItemDeleteClicked(OrganizerItem item) {
                // After a delete, the list is reloaded and updateCalendar reschedules the next
                // alarm and repaints the day.
                organizerItemDao.delete(item);
                updateList();
                updateCalendar();
            }

            @Override
            public void onOrganizerItemEditClicked(OrganizerItem item) {
                startAddingNew(item);
            }
        });
        eventsRecyclerView.setAdapter(adapter);
    }

    @OnClick(R.id.organizer_fab)
    void fabClicked() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            askForPermissions_AFTER_TIRAMISU(true);
        } else {
            startAddingNew(null);
        }
    }

    private void startAddingNew(final OrganizerItem selectedItem) {
        // Returns early while a dialog with this tag exists, so repeated taps do not stack
        // dialogs.
        if (getSupportFragmentManager().findFragmentByTag(EDIT_ORGANIZER_DIALOG_TAG) != null) {
            return;
        }

        final Bundle bundle;
        // An edit copies the entry's fields into arguments for prefilling; a new entry passes
        // none, so the dialog keeps id -1.
        if (selectedItem != null) {
            bundle = new Bundle();
            bundle.putInt(EditOrganizerDialog.EDIT_ORGANIZER_ID, selectedItem.getId());
            bundle.putLong(EditOrganizerDialog.EDIT_ORGANIZER_TIME, selectedItem.getDateTime());
            bundle.putLong(EditOrganizerDialog.EDIT_ORGANIZER_NOTIFICATION_TIME, selectedItem.getNotificationDateTime());
            bundle.putString(EditOrganizerDialog.EDIT_ORGANIZER_EVENT, selectedItem.getText());
        } else {
            bundle = null;
        }

        final EditOrganizerDialog dialog = new EditOrganizerDialog();
        if (bundle != null) {
            dialog.setArguments(bundle);
        }
        dialog.setListener(this::onOrganizerEventReady);
        dialog.show(getSupportFragmentManager(), EDIT_ORGANIZER_DIALOG_TAG);
    }

    private void onOrganizerEventReady(int id, int hour, int minute, int przypomninie_hour, int przypomninie_minute, String text) {
        Log.d("POWIADOMIENIA_BUG", "LISTENER TWORZY NOWE POWIADOMIENIE");
        // Combines the viewed day with the picked clock time, with seconds and nanoseconds set to
        // zero.
        DateTime dateTime = new DateTime(currentDate.getYear(), currentDate.getMonth(), currentDate.getDay(), hour, minute, 0, 0);
        // The reminder instant is the event instant minus the offset: 09:30 with 0 h 5 min gives
        // 300000 ms earlier, 09:25. The int offset peaks at 86340000 ms for 23 h 59 min, well
        // within int range, and it can reach into the previous day.
        insertOrUpdateOrganizerEntry(id, dateTime,
                dateTime.getMilliseconds(TimeZone.getDefault()) - (przypomninie_hour * 60 * 60 * 1000 + przypomninie_minute * 60 * 1000),
                text);

        updateList();
        updateCalendar();
    }

    /**
     * Reschedules the next alarm, repaints this day's cell, updates the widget, and stores the
     * instance.state.needs.redraw preference as true.
     */
    private void updateCalendar() {
        alarmController.setupNextAlarm();
        CalendarCellViewManager manager = CalendarCellViewManager.getInstance();

        manager.repaintCell(currentDate);

        ShiftCalendarApplication.updateWidget();
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("instance.state.needs.redraw", true).apply();
    }

    private void updateList() {
        List<OrganizerItem> itemList = organizerItemDao.getSortedForDay(currentDate);
        // The whole list is replaced, so every row is redrawn.
        adapter.setItems(itemList);
        adapter.notifyDataSetChanged();
    }

    private void insertOrUpdateOrganizerEntry(int id, DateTime dateTime, long notificationDateTime, String text) {
        // Builds a fresh object instead of loading the row, so an update writes every column from
        // these values; id -1 inserts and lets the database assign the id.
        OrganizerItem item = new OrganizerItem();
        item.setDateTime(dateTime.getMilliseconds(TimeZone.getDefault()));
        item.setNotificationDateTime(notificationDateTime);
        item.setText(text);

        if (id != -1) {
            item.setId(id);
            organizerItemDao.update(item);
        } else {
            organizerItemDao.insert(item);
        }
    }

    /**
     * Delegates to PermissionsUtils, whose callback opens an empty add dialog only when
     * startAdding is true.
     */
    void askForPermissions_AFTER_TIRAMISU(boolean startAdding) {
        PermissionsUtils permissionsUtils = new PermissionsUtils(this);
        permissionsUtils.askForPermissions_AFTER_TIRAMISU(() -> {
            if (startAdding) {
                startAddingNew(null);
            }
        });
    }
}
