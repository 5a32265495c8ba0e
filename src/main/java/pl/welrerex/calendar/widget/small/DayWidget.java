/*
 * Draws a home screen widget for today's date. It shows the day number, a text color and red
 * border driven by the day's actions, the shift text, action shortcuts, and a short note preview
 * or a plus marker for organizer items. Enabling the widget schedules a daily alarm at local
 * midnight that broadcasts to this provider, and disabling it cancels the alarm. Every broadcast
 * the provider receives redraws all of its instances. Each redraw builds a new RemoteViews per
 * instance, skips instances whose label does not match, and makes a tap open the intro activity.
 */
package pl.welrerex.calendar.widget.small;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.intro.AppIntroActivity;
import pl.welrerex.calendar.model.DayAction;
import pl.welrerex.calendar.model.Note;
import pl.welrerex.calendar.model.ShiftSystem;
import pl.welrerex.calendar.utils.CalendarCellViewManager;
import pl.welrerex.calendar.utils.DayBackgroundManager;
import pl.welrerex.calendar.utils.UserShiftCreator;
import pl.welrerex.calendar.utils.backgroundutils.ShiftService;

public class DayWidget extends AppWidgetProvider {

    /**
     * Runs when the last instance of this provider is removed, so the midnight alarm stops with
     * it.
     */
    @Override
    public void onDisabled(Context context) {
        this.disableMidnightUpdate(context);
        super.onDisabled(context);
    }

    /**
     * Runs when the first instance is placed, which starts the daily midnight alarm.
     */
    @Override
    public void onEnabled(Context context) {
        this.setMidnightUpdate(context);
        super.onEnabled(context);
    }

    /**
     * Any broadcast, including the custom midnight alarm action, redraws every instance first. For
     * the standard widget broadcasts, super.onReceive then dispatches to onUpdate, onEnabled or
     * onDisabled as usual, so a standard update broadcast reaches onUpdate a second time.
     */
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), getClass().getName()));
        this.onUpdate(context, appWidgetManager, appWidgetIds);
        super.onReceive(context, intent);
    }

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int count = appWidgetIds.length;
        for (int i = 0; i < count; ++i) {
            int appWidgetId = appWidgetIds[i];
            // Instances whose label matches neither accepted name are left untouched.
            if (this.isNotThisWidget(appWidgetManager, context, appWidgetId)) continue;
            // A new RemoteViews is built for each instance, so nothing from an earlier draw is
            // carried over when updateAppWidget replaces the view.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_day);
            ShiftSystem shiftSystem = UserShiftCreator.getShiftSystem(context);
            this.activateAppropriateCellFrames(remoteViews, shiftSystem, context);
            DateTime dateTime = DateTime.today(TimeZone.getDefault());
            // Black is the default day color and must be set before setDayData, which may replace
            // it with an action color.
            remoteViews.setInt(R.id.day, "setTextColor", context.getResources().getColor(R.color.black));
            this.setDay(remoteViews);
            DayBackgroundManager.getInstance().setBackgroundForRemote(context, DateTime.forDateOnly(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay()), remoteViews);
            this.setShift(context, remoteViews);
            this.setDayData(context, remoteViews);
            this.setNoteOrOrganizerItem(remoteViews);
            Intent intent = new Intent(context, AppIntroActivity.class);
            // Request code 0 is reused for every instance, so all instances share one launch
            // intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.background_all, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    private void activateAppropriateCellFrames(RemoteViews remoteViews, ShiftSystem shiftSystem, Context context) {
        int shift = CalendarCellViewManager.obtainShift(shiftSystem, context);
        // Frames are switched on by thresholds. A shift of 8 shows left, right and middle, 12
        // shows only left and right, and 24 shows none.
        if (shift < 24) {
            // This method only ever makes frames visible. Frames it does not switch on keep the
            // visibility that the layout gives them.
            remoteViews.setInt(R.id.background_left, "setVisibility", View.VISIBLE);
            remoteViews.setInt(R.id.background_right, "setVisibility", View.VISIBLE);
            if (shift < 12) {
                remoteViews.setInt(R.id.background_middle, "setVisibility", View.VISIBLE);
            }
        }
    }

    private void disableMidnightUpdate(Context context) {
        // The intent, action and request code must match those in setMidnightUpdate exactly, or
        // cancel would not find the scheduled PendingIntent.
        Intent intent = new Intent(context, getClass());
        intent.setAction("welrerex.calendar.widget");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
    }

    // Only widgets labelled with the app name or the scalable widget name are handled here
    private boolean isNotThisWidget(AppWidgetManager appWidgetManager, Context context, int appWidgetId) {
        String label;
        if (context == null) {
            return true;
        }
        // From Lollipop on, the label is loaded through the package manager. Older versions read
        // the label field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            label = appWidgetManager.getAppWidgetInfo(appWidgetId).loadLabel(context.getPackageManager());
        } else {
            label = appWidgetManager.getAppWidgetInfo(appWidgetId).label;
        }
        if (label == null) {
            return true;
        }
        String appName = context.getString(R.string.app_name);
        String scalableName = context.getString(R.string.widget_scalable_name);
        // The result is false only when the label equals the app name or the scalable widget name.
        if (!label.equals(appName)) {
            boolean isScalable = label.equals(scalableName);
            if (!isScalable) {
                return true;
            }
        }
        return false;
    }

    private void setDay(RemoteViews remoteViews) {
        // Only the day number is shown, for example "7".
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        remoteViews.setTextViewText(R.id.day, Integer.toString(day));
    }

    private void setDayData(Context context, RemoteViews remoteViews) {
        String shortcuts = "";
        DateTime dateTime = DateTime.today(TimeZone.getDefault());
        Resources resources = context.getResources();
        ShiftSystem shiftSystem = UserShiftCreator.getShiftSystem(context);
        List<DayAction.Action> list = DatabaseHelper.getDayActionDAO().getDayActionsForDate(dateTime, shiftSystem);
        if (!list.isEmpty()) {
            Iterator<DayAction.Action> iterator = list.iterator();
            // The loop's only exit is the hasNext check, which shows the collected shortcuts in
            // left_top or hides it if none were collected.
            do {
                if (!iterator.hasNext()) {
                    if (shortcuts.length() > 0) {
                        remoteViews.setInt(R.id.left_top, "setVisibility", View.VISIBLE);
                        remoteViews.setTextViewText(R.id.left_top, shortcuts);
                        return;
                    } else {
                        remoteViews.setInt(R.id.left_top, "setVisibility", View.GONE);
                        return;
                    }
                }
                DayAction.Action action = iterator.next();
                // Each matching action overwrites the day color, so when both color actions are
                // present, the one later in the list decides.
                if (action == DayAction.Action.SLUZBA) {
                    remoteViews.setInt(R.id.day, "setTextColor", resources.getColor(R.color.duty_color));
                }
                if (action == DayAction.Action.DYZUR) {
                    remoteViews.setInt(R.id.day, "setTextColor", resources.getColor(R.color.service_color));
                }
                if (action == DayAction.Action.DZIEN_WYJAZDOWY) {
                    remoteViews.setInt(R.id.foreground, "setVisibility", View.VISIBLE);
                    remoteViews.setInt(R.id.foreground, "setBackgroundResource", R.drawable.red_border);
                }
                // Shortcuts are joined with no separator. For example, shortcuts "A" then "B" show
                // as "AB".
                shortcuts = shortcuts + action.getShortcut(context);
            } while (true);
        }
        // Only a day with no actions reaches here, and this resets the border, the day color and
        // the shortcut area.
        remoteViews.setInt(R.id.foreground, "setVisibility", View.GONE);
        remoteViews.setInt(R.id.day, "setTextColor", resources.getColor(R.color.black));
        remoteViews.setInt(R.id.left_top, "setVisibility", View.GONE);
    }

    private void setMidnightUpdate(Context context) {
        // First update at the next midnight, then once a day
        Calendar calendar = Calendar.getInstance();
        // 00:00:00 of the next day (add, not roll, so the month moves on after its last day).
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // Milliseconds are not cleared, so the trigger keeps the current millisecond. For example,
        // 15:30:12.345 on 31 January becomes 1 February 00:00:00.345.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        Intent intent = new Intent(context, getClass());
        intent.setAction("welrerex.calendar.widget");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        long triggerAt = calendar.getTimeInMillis();
        // RTC_WAKEUP uses wall clock time and wakes the device. After the first trigger, the alarm
        // repeats every INTERVAL_DAY.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void setNoteOrOrganizerItem(RemoteViews remoteViews) {
        List<Note> notes = DatabaseHelper.getNoteDAO().queryForDate(DateTime.today(TimeZone.getDefault()));
        if (!notes.isEmpty()) {
            // Only the first note returned for today is previewed.
            Note note = notes.get(0);
            String text = note.getText();
            // The preview is capped at four characters. For example, "Dentist" becomes "Dent" and
            // "Gym" stays "Gym".
            int length = Math.min(4, note.getText().length());
            String preview = text.substring(0, length);
            remoteViews.setTextViewText(R.id.bottom_center, preview);
            remoteViews.setInt(R.id.bottom_center, "setVisibility", View.VISIBLE);
            remoteViews.setInt(R.id.bottom_center_plus_sign, "setVisibility", View.GONE);
            return;
        } else {
            // With no note, the plus sign marks that today has organizer items. When a note
            // exists, the plus sign stays hidden even if items exist.
            remoteViews.setInt(R.id.bottom_center, "setVisibility", View.GONE);
            if (!DatabaseHelper.getOrganizerItemDao().getSortedForDay(DateTime.today(TimeZone.getDefault())).isEmpty()) {
                remoteViews.setInt(R.id.bottom_center_plus_sign, "setVisibility", View.VISIBLE);
                return;
            } else {
                remoteViews.setInt(R.id.bottom_center_plus_sign, "setVisibility", View.GONE);
            }
        }
    }

    private void setShift(Context context, RemoteViews remoteViews) {
        String shift = ShiftService.getShift(context, DateTime.today(TimeZone.getDefault()));
        // An empty shift string hides the top right area. Any other value is shown as it is.
        if (shift.isEmpty()) {
            remoteViews.setInt(R.id.right_top, "setVisibility", View.GONE);
            return;
        } else {
            remoteViews.setInt(R.id.right_top, "setVisibility", View.VISIBLE);
            remoteViews.setTextViewText(R.id.right_top, shift);
        }
    }
}
