/*
 * Moves the app's stored data between the local database and the sync backend. For upload,
 * sendAllDataToCloud checks the stored account and uses prepareSyncData to copy every day action,
 * day-hours row, note, organizer item, extra holiday and the initial-overtimes preference into one
 * SyncDataDto. It then sends that DTO asynchronously through Retrofit and records the sync time on
 * success. For download, replaceData walks through the tables and deletes all local rows of each
 * before recreating them from the DTOs, skipping entries that fail to convert. The
 * SharedPreferences taken in the constructor carry the initial-overtimes value in both directions.
 */
package pl.welrerex.calendar.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import pl.welrerex.calendar.AppPreferences;
import pl.welrerex.calendar.account.AccountPreferences;
import pl.welrerex.calendar.backend.Backend;
import pl.welrerex.calendar.backend.sync.dto.DayActionDto;
import pl.welrerex.calendar.backend.sync.dto.DayHourDto;
import pl.welrerex.calendar.backend.sync.dto.ExtraHolidayDto;
import pl.welrerex.calendar.backend.sync.dto.NoteDto;
import pl.welrerex.calendar.backend.sync.dto.OrganizerItemDto;
import pl.welrerex.calendar.backend.sync.dto.ResponseDto;
import pl.welrerex.calendar.backend.sync.dto.SyncDataDto;
import pl.welrerex.calendar.backend.sync.dto.UserDataDto;
import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.database.DayActionDao;
import pl.welrerex.calendar.database.DayHoursDao;
import pl.welrerex.calendar.database.ExtraHolidaysDao;
import pl.welrerex.calendar.database.NotesDao;
import pl.welrerex.calendar.database.OrganizerItemDao;
import pl.welrerex.calendar.model.DayAction;
import pl.welrerex.calendar.model.DayHours;
import pl.welrerex.calendar.model.ExtraHolidays;
import pl.welrerex.calendar.model.Note;
import pl.welrerex.calendar.model.OrganizerItem;
import pl.welrerex.calendar.model.ShiftSystem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncController {
    /**
     * Sent with every upload next to the data itself.
     */
    private static final int BACKEND_DB_VERSION = 1;
    /**
     * The default SharedPreferences of the given context. prepareInitialOvertimes reads it and
     * replaceInitialOvertimes writes it.
     */
    private SharedPreferences sharedPreferences;

    public SyncController(Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Overload without a completion callback.
     */
    public void sendAllDataToCloud(final Context context, final boolean showInfo) {
        sendAllDataToCloud(context, showInfo, null);
    }

    public void sendAllDataToCloud(final Context context, final boolean showInfo, OnSyncCompleted onSyncCompleted) {
        long userId = AccountPreferences.getUserId();
        String token = AccountPreferences.getUserToken();

        // A user id of -1 or the token "invalid" counts as logged out. In that case no request is
        // made and onSyncCompleted is not called.
        if (userId == -1L || "invalid".equals(token)) {
            if (showInfo) {
                Toast.makeText(context, "Musisz być zalogowany", Toast.LENGTH_LONG).show();
            }
            return;
        }

        // The whole snapshot is read from the database on the calling thread before the request is
        // queued.
        SyncDataDto syncDataDto = prepareSyncData(userId, token);

        // enqueue sends the request asynchronously. On Android, Retrofit delivers onResponse and
        // onFailure on the main thread by default, which is where the Toasts below are shown.
        Backend.instance().sendAllData(syncDataDto, BACKEND_DB_VERSION).enqueue(new Callback<ResponseDto>() {
            @Override
            public void onResponse(Call<ResponseDto> call, Response<ResponseDto> response) {

                if (showInfo) {
                    // Retrofit returns a null body for non-2xx HTTP responses as well as for an
                    // empty body. Both cases are reported as a server problem.
                    if (response.body() == null) {
                        Toast.makeText(context, "Problem z serwerem", Toast.LENGTH_LONG).show();

                    } else if (response.body().getCode() == 0) {
                        Log.d("EXCEPTIONS", "data sent");
                        Toast.makeText(context, "Wysłano", Toast.LENGTH_LONG).show();
                    } else {
                        // Any non-zero code shows the server's own message text.
                        Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                    if (response.body() != null) {
                        Log.d("EXCEPTIONS", String.valueOf(response.body().getMessage()));
                    }
                }
                // Only code 0 counts as success; only then is the last-sync time stored, which
                // SyncReminder measures against, whether or not showInfo is set.
                if (response.body() != null && response.body().getCode() == 0) {
                    // now and getMilliseconds use the same zone, so the stored value is the
                    // current epoch time in milliseconds.
                    AppPreferences.setLastSyncDateTime(DateTime.now(TimeZone.getDefault()).getMilliseconds(TimeZone.getDefault()), context);
                }
                // Runs after every HTTP response, including error statuses and non-zero codes.
                if (onSyncCompleted != null) {
                    onSyncCompleted.onSyncCompleted();
                }
            }

            @Override
            public void onFailure(Call<ResponseDto> call, Throwable t) {
                if (showInfo) {
                    Toast.makeText(context, "Coś poszło nie tak", Toast.LENGTH_LONG).show();
                }
                // Also runs on a network or conversion failure, so a waiting caller hears back on
                // both paths.
                if (onSyncCompleted != null) {
                    onSyncCompleted.onSyncCompleted();
                }
            }
        });
    }

    /**
     * The six replace steps run in order inside a single try. Conversion errors for single entries
     * are caught inside each helper. An exception that escapes a helper, for example from a null
     * syncDataDto or a failing deleteAll, skips the remaining steps: earlier tables are then
     * already replaced and later ones are untouched.
     */
    public void replaceData(SyncDataDto syncDataDto) {
        try {
            replaceDayActions(syncDataDto.getDayActionDtos());
            replaceDayHours(syncDataDto.getDayHourDtos());
            replaceNotes(syncDataDto.getNoteDtos());
            replaceOrganizerItems(syncDataDto.getOrganizerItems());
            replaceExtraHolidays(syncDataDto.getExtraHolidays());
            replaceInitialOvertimes(syncDataDto.getInitialOvertimesMinutes());
        } catch (Exception e) {
            Log.d("EXCEPTIONS", "=== EXCEPTION IN: SyncController.replaceData ===");
            Log.d("EXCEPTIONS", e.getMessage());
        }
    }

    /**
     * Builds the upload payload. Each prepare step fills a separate field of the same DTO, so the
     * steps do not depend on each other.
     */
    public SyncDataDto prepareSyncData(long userId, String userToken) {
        SyncDataDto syncDataDto = new SyncDataDto();

        UserDataDto userDataDto = new UserDataDto();
        userDataDto.setUserId(userId);
        userDataDto.setToken(userToken);
        syncDataDto.setUserData(userDataDto);

        prepareDayActions(syncDataDto);
        prepareDayHours(syncDataDto);
        prepareNotes(syncDataDto);
        prepareOrganizerItems(syncDataDto);
        prepareExtraHolidays(syncDataDto);
        prepareInitialOvertimes(syncDataDto);

        return syncDataDto;
    }

    /**
     * Enums are sent by name, and dates as epoch milliseconds in the device's default time zone.
     * replaceDayActions reverses both with valueOf and forInstant, so renaming an enum constant
     * makes older cloud data fail to load.
     */
    private void prepareDayActions(SyncDataDto syncDataDto) {
        List<DayAction> dayActions = DatabaseHelper.getDayActionDAO().getAll();
        List<DayActionDto> dayActionDtos = new ArrayList<>(dayActions.size());
        for (DayAction dayAction : dayActions) {
            DayActionDto dayActionDto = new DayActionDto();
            dayActionDto.setAction(dayAction.getAction().name());
            // getMilliseconds reads the date4j value as local time in the default zone. For
            // example, local midnight in a UTC+1 zone becomes the instant one hour before UTC
            // midnight.
            dayActionDto.setDate(dayAction.getDate().getMilliseconds(TimeZone.getDefault()));
            dayActionDto.setShiftSystem(dayAction.getShiftSystem().name());
            dayActionDtos.add(dayActionDto);
        }
        syncDataDto.setDayActionDtos(dayActionDtos);
    }

    private void prepareDayHours(SyncDataDto syncDataDto) {
        List<DayHours> dayHours = DatabaseHelper.getDayHoursDAO().getAll();
        List<DayHourDto> dayHourDtos = new ArrayList<>(dayHours.size());
        for (DayHours dayHour : dayHours) {
            DayHourDto dayHourDto = new DayHourDto();
            dayHourDto.setPaidMinutes(dayHour.getPaidMinutes());
            dayHourDto.setWorkMinutes(dayHour.getWorkMinutes());
            dayHourDto.setDate(dayHour.getDate().getMilliseconds(TimeZone.getDefault()));
            dayHourDto.setShiftSystem(dayHour.getShiftSystem().name());
            dayHourDtos.add(dayHourDto);
        }
        syncDataDto.setDayHourDtos(dayHourDtos);
    }

    private void prepareNotes(SyncDataDto syncDataDto) {
        List<Note> notes = DatabaseHelper.getNoteDAO().getAll();
        List<NoteDto> noteDtos = new ArrayList<>(notes.size());
        for (Note note : notes) {
            NoteDto noteDto = new NoteDto();
            noteDto.setText(note.getText());
            noteDto.setDate(note.getDate().getMilliseconds(TimeZone.getDefault()));
            noteDtos.add(noteDto);
        }
        syncDataDto.setNoteDtos(noteDtos);
    }

    private void prepareOrganizerItems(SyncDataDto syncDataDto) {
        List<OrganizerItem> organizerItems = DatabaseHelper.getOrganizerItemDao().getAll();
        List<OrganizerItemDto> items = new ArrayList<>(organizerItems.size());
        for (OrganizerItem organizerItem : organizerItems) {
            OrganizerItemDto item = new OrganizerItemDto();
            item.setText(organizerItem.getText());
            // Organizer dates and notification times are copied exactly as stored, without the
            // time-zone conversion used for the date4j-based tables.
            item.setDate(organizerItem.getDateTime());
            item.setNotificationDateTime(organizerItem.getNotificationDateTime());
            items.add(item);
        }
        syncDataDto.setOrganizerItems(items);
    }

    private void prepareExtraHolidays(SyncDataDto syncDataDto) {
        List<ExtraHolidays> extraHolidaysList = DatabaseHelper.getExtraHolidaysDao().getAll();
        List<ExtraHolidayDto> extraHolidays = new ArrayList<>(extraHolidaysList.size());
        for (ExtraHolidays extraHoliday : extraHolidaysList) {
            ExtraHolidayDto extraHolidayDto = new ExtraHolidayDto();
            // The holiday date is copied as is, with no conversion.
            extraHolidayDto.setDate(extraHoliday.getDate());
            extraHolidayDto.setName(extraHoliday.getName());
            extraHolidays.add(extraHolidayDto);
        }
        syncDataDto.setExtraHoliday(extraHolidays);
    }

    private void prepareInitialOvertimes(SyncDataDto syncDataDto) {
        // If the key is missing, 0 minutes is sent.
        syncDataDto.setInitialOvertimesMinutes(sharedPreferences.getInt("INITIAL_OVERTIMES_MINUTES_PREFS", 0));
    }

    /**
     * The table is wiped before the null check, so a payload without this list still clears the
     * local day actions. Each DTO is converted on its own, and one that fails is skipped while the
     * rest still load.
     */
    private void replaceDayActions(List<DayActionDto> dayActionDtos) {
        // Holds the exception class names already logged during this call. A repeated failure type
        // is logged once per call instead of once per entry.
        Set<String> reportedExceptions = new HashSet<>();
        final DayActionDao dayActionDAO = DatabaseHelper.getDayActionDAO();
        dayActionDAO.deleteAll();
        if (dayActionDtos == null) return;

        for (DayActionDto dayActionDto : dayActionDtos) {
            try {
                // forInstant with the default zone reverses the upload's getMilliseconds. It gives
                // back the same local date only if the device zone is the same as at upload time.
                DateTime date = DateTime.forInstant(dayActionDto.getDate(), TimeZone.getDefault());
                // valueOf throws for an unknown or null name, and the catch below turns that into
                // a skipped entry.
                DayAction.Action action = DayAction.Action.valueOf(dayActionDto.getAction());
                ShiftSystem shiftSystem = ShiftSystem.valueOf(dayActionDto.getShiftSystem());
                dayActionDAO.create(new DayAction(date, action, shiftSystem));
            } catch (Exception e) {
                if (!checkIfRecordExist(reportedExceptions, e.getClass().getName())) {
                    reportedExceptions.add(e.getClass().getName());
                    Log.d("EXCEPTIONS", "=== EXCEPTION IN: SyncController.replaceDayActions ===");
                    Log.d("EXCEPTIONS", e.getMessage());
                }
            }
        }
    }

    /**
     * Same wipe-then-rebuild pattern as day actions, but every failing entry is logged, not just
     * the first failure of each exception type.
     */
    private void replaceDayHours(List<DayHourDto> dayHourDtos) {
        final DayHoursDao dayHoursDAO = DatabaseHelper.getDayHoursDAO();
        dayHoursDAO.deleteAll();
        if (dayHourDtos == null) return;

        for (DayHourDto dayHourDto : dayHourDtos) {
            try {
                DateTime date = DateTime.forInstant(dayHourDto.getDate(), TimeZone.getDefault());
                ShiftSystem shiftSystem = ShiftSystem.valueOf(dayHourDto.getShiftSystem());
                int paidMinutes = dayHourDto.getPaidMinutes();
                int workMinutes = dayHourDto.getWorkMinutes();
                dayHoursDAO.create(new DayHours(date, paidMinutes, workMinutes, shiftSystem));
            } catch (Exception e) {
                Log.d("EXCEPTIONS", "=== EXCEPTION IN: SyncController.replaceDayHours ===");
                Log.d("EXCEPTIONS", e.getMessage());
            }
        }
    }

    /**
     * Same pattern as day actions. The log also prints the failing note's text and raw date.
     */
    private void replaceNotes(List<NoteDto> noteDtos) {
        Set<String> reportedExceptions = new HashSet<>();
        final NotesDao noteDAO = DatabaseHelper.getNoteDAO();
        noteDAO.deleteAll();
        if (noteDtos == null) return;

        for (NoteDto noteDto : noteDtos) {
            try {
                DateTime date = DateTime.forInstant(noteDto.getDate(), TimeZone.getDefault());
                String text = noteDto.getText();
                noteDAO.create(new Note(date, text));
            } catch (Exception e) {
                if (!checkIfRecordExist(reportedExceptions, e.getClass().getName())) {
                    reportedExceptions.add(e.getClass().getName());
                    Log.d("EXCEPTIONS", "=== EXCEPTION IN: SyncController.replaceNotes ===");
                    Log.d("EXCEPTIONS", "NOT DTO: " + noteDto.getText() + " " + noteDto.getDate());
                    Log.d("EXCEPTIONS", e.getMessage());
                }
            }
        }
    }

    /**
     * Returns true when any name logged so far contains exceptionName as a substring. Because both
     * sides are full class names such as java.lang.NullPointerException, an identical earlier
     * entry is what normally matches.
     */
    private boolean checkIfRecordExist(Set<String> reportedExceptions, String exceptionName) {
        for (String reportedException : reportedExceptions) {
            if (reportedException.contains(exceptionName)) return true;
        }
        return false;
    }

    /**
     * Wipes the organizer table, then inserts each DTO. A failing item is logged and skipped.
     */
    private void replaceOrganizerItems(List<OrganizerItemDto> items) {
        OrganizerItemDao organizerItemDao = DatabaseHelper.getOrganizerItemDao();
        organizerItemDao.deleteAll();
        if (items == null) return;

        for (OrganizerItemDto item : items) {
            try {
                String text = item.getText();

                // Default notification: 5 minutes before the item
                long notificationDateTime = item.getNotificationDateTime();
                // A notification time of 0 or below counts as unset. For example, an item date of
                // 1,000,000 ms gives 1,000,000 − 300,000 = 700,000, which is five minutes earlier.
                if (notificationDateTime <= 0) {
                    notificationDateTime = item.getDate() - 300000L;
                }

                organizerItemDao.insert(new OrganizerItem(item.getDate(), notificationDateTime, text));
            } catch (Exception e) {
                Log.d("EXCEPTIONS", "=== EXCEPTION IN: SyncController.replaceOrganizerItems ===");
                Log.d("EXCEPTIONS", e.getMessage());
            }
        }
    }

    /**
     * Wipes the extra-holiday table, then recreates each entry with its date and name unchanged.
     * Every failure is logged.
     */
    private void replaceExtraHolidays(List<ExtraHolidayDto> extraHolidays) {
        ExtraHolidaysDao extraHolidaysDao = DatabaseHelper.getExtraHolidaysDao();
        extraHolidaysDao.deleteAll();
        if (extraHolidays == null) return;

        for (ExtraHolidayDto item : extraHolidays) {
            try {
                extraHolidaysDao.create(new ExtraHolidays(item.getDate(), item.getName()));
            } catch (Exception e) {
                Log.d("EXCEPTIONS", "=== EXCEPTION IN: SyncController.replaceExtraHolidays ===");
                Log.d("EXCEPTIONS", e.getMessage());
            }
        }
    }

    private void replaceInitialOvertimes(int overtimesInitialMinutes) {
        try {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a later prepareInitialOvertimes already sees the new value.
            sharedPreferences.edit().putInt("INITIAL_OVERTIMES_MINUTES_PREFS", overtimesInitialMinutes).apply();
        } catch (Exception e) {
            Log.d("EXCEPTIONS", "=== EXCEPTION IN: SyncController.replaceInitialOvertimes ===");
            Log.d("EXCEPTIONS", e.getMessage());
        }
    }

    /**
     * Called once the upload has ended, successfully or not, so a waiting dialog can close.
     */
    public interface OnSyncCompleted {
        void onSyncCompleted();
    }
}
