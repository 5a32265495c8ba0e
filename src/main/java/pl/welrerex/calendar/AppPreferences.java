package pl.welrerex.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

import javax.inject.Inject;

import pl.welrerex.calendar.alarm.AlarmType;
import pl.welrerex.calendar.di.scope.AppScope;
import pl.welrerex.calendar.model.ShiftSystem;
import pl.welrerex.calendar.preference.time.TimePreference;

/**
 * Static methods read the default preferences of the given Context, while instance methods use the
 * injected SharedPreferences. All writes use apply(), which updates memory at once and writes to
 * disk in the background.
 */
@AppScope
public class AppPreferences {

	/**
	 * These key strings are what is stored on the device. Changing one leaves values already saved
	 * under the old key unread.
	 */
	public static final String FIRST_SYNC = "pref.first.sync";
	public static final String TERMS_ACCEPTED = "pref.terms.accepted";
	public static final String CALENDAR_BACKGROUND_COLOR = "CALENDAR_BACKGROUND_COLOR";
	public static final String PREF_NOTE_FONT_SIZE = "pref.note.font.size";
	public static final String PREF_SHIFT_SYSTEM = "pref.shift.system";
	public static final String IS_SYNC_REMINDER_ACTIVE = "pref.last.sync.active.reminder";
	public static final String ORGANIZER_REMINDER_ENABLED = "pref.organizer.alarm.turned.on";
	public static final String WORK_TIME = "work_alarm_time_pref";
	public static final String WORK_ENABLED = "work_alarm_enabled_pref";
	public static final String FREE_TIME = "free_time_alarm_time_pref";
	public static final String FREE_ENABLED = "free_time_alarm_enabled_pref";
	public static final String WAS_WORK_ENABLED = "was_work_alarm_enabled_pref";
	public static final String WAS_FREE_ENABLED = "was_free_time_alarm_enabled_pref";
	public static final String WORK_SNOOZE_MIN = "work_alarm_nap_time";
	public static final String FREE_SNOOZE_MIN = "free_time_alarm_nap_time";
	public static final String WORK_VIBRATIONS = "work_vibrate_pref";
	public static final String FREE_VIBRATIONS = "free_time_vibrate_pref";
	public static final String WORK_RINGTONE = "work_ringtone_pref";
	public static final String FREE_RINGTONE = "free_time_ringtone_pref";
	public static final String LAST_SYNC_DATE_TIME = "pref.last.sync.date.time";
	public static final String LAST_SYNC_REMINDER = "pref.last.sync.reminder";
	public static final String APP_STARTED_COUNTER = "app_started_counter_pref";
	public static final String SHOULD_BE_SHOWN_PLAY_STORE_DIALOG = "should_be_shown_play_store_dialog_pref";
	private static final String PREF_AUTO_BACKUP = "pref.auto.backup";
	public static final int INVALID_INT_VALUE = -1;
	public static final long INVALID_LONG_VALUE = -1L;
	private static final String PREF_IS_FIRST_RUN = "pref.is.first.run";
	private static final String PREFERENCE_DEMO_END_TIME = "pref.demo.end.time";
	private static final String PREF_IS_PREMIUM_USER = "pref.is.premoium.user";
	private static final String PREF_LAST_DATE_LICENCE_DIALOG_SHOWN = "pref.last.date.licence.dialog.shown";
	private SharedPreferences sharedPreferences;

	@Inject
	public AppPreferences(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
	}

	/**
	 * Checks whether the user is treated as premium.
	 * If there is no premium flag in shared preferences, the user is still treated as premium
	 * when the license end time is more than 15 days away.
	 *
	 * @param context context to interact with application preferences
	 * @return true if user is premium, otherwise false
	 */
	public static boolean isPremiumUser(Context context) {
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isPremiumUser = sharedPreferences.getBoolean(PREF_IS_PREMIUM_USER, false);
		if (!isPremiumUser) {
			final long currentDate = DateTime.now(TimeZone.getDefault()).getMilliseconds(TimeZone.getDefault());
			// A missing end time reads as 0, which gives a large negative day count and so false.
			// Integer division truncates: 15.9 days left becomes 15, which fails the > 15 test,
			// while 16 days passes.
			final int expirationDays = (int) ((sharedPreferences.getLong(PREFERENCE_DEMO_END_TIME, 0) - currentDate) / (1000 * 60 * 60 * 24L));
			isPremiumUser = expirationDays > 15;
		}
		return isPremiumUser;
	}

	public static void setIsPremiumUser(boolean isPremium, Context context) {
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		defaultSharedPreferences.edit().putBoolean(PREF_IS_PREMIUM_USER, isPremium).apply();
	}

	/**
	 * Saves in share preferences time when licence will be expired
	 *
	 * @param licenseExpirationTime in milliseconds
	 * @param context               context to interact with preferences
	 */
	public static void setLicenseEndTime(long licenseExpirationTime, Context context) {
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		defaultSharedPreferences.edit().putLong(PREFERENCE_DEMO_END_TIME, licenseExpirationTime).apply();
	}

	public static long getLicenseEndTime(Context context) {
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns -1 when no end time was ever saved, so hasValidLicense is false for any current
		// time after the epoch.
		return defaultSharedPreferences.getLong(PREFERENCE_DEMO_END_TIME, INVALID_LONG_VALUE);
	}

	public static void setLastSyncDateTime(long lastSyncTime, Context context) {
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		defaultSharedPreferences.edit().putLong(LAST_SYNC_DATE_TIME, lastSyncTime).apply();
	}

	public static long getLastSyncDateTime(Context context) {
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultSharedPreferences.getLong(LAST_SYNC_DATE_TIME, INVALID_LONG_VALUE);
	}

	public static void setLastSyncReminder(long lastReminderTime, Context context) {
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		defaultSharedPreferences.edit().putLong(LAST_SYNC_REMINDER, lastReminderTime).apply();
	}

	public static long getLastSyncReminder(Context context) {
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultSharedPreferences.getLong(LAST_SYNC_REMINDER, INVALID_LONG_VALUE);
	}

	public static boolean isSyncReminderEnabled(Context context) {
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultSharedPreferences.getBoolean(AppPreferences.IS_SYNC_REMINDER_ACTIVE, true);
	}

	public static void setSyncReminderEnabled(Boolean isEnabled, Context context) {
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		defaultSharedPreferences.edit().putBoolean(AppPreferences.IS_SYNC_REMINDER_ACTIVE, isEnabled).apply();
	}

	/**
	 * Method is responsible to get knowledge if user has valid licence
	 *
	 * @param context context to get preferences
	 * @return true if user has valid licence otherwise false
	 */
	public static boolean hasValidLicense(Context context) {
		// The end instant itself still counts as valid (<=).
		final long currentTime = DateTime.now(TimeZone.getDefault()).getMilliseconds(TimeZone.getDefault());
		return currentTime <= getLicenseEndTime(context);
	}

	/**
	 * @param days         number of days before licence expires to be informed by dialog box about premium offer
	 * @param correctionMs current time value
	 * @param context      context to interact with preferences
	 * @return true if licence is going to be expired before days are passed or are already passed,
	 * true if correctionMs time is greater than license expiration time minus number of days
	 */
	private static boolean doesLicenseExpireSoon(Context context, int days, long correctionMs) {
		// This is true from days before the end time onward, including after expiry, because the
		// test is >= with no upper bound.
		return correctionMs >= getLicenseEndTime(context) - daysToMillis(days);
	}

	/**
	 * Method evaluates time difference between last date when pro dialog was shown and now
	 *
	 * @param days         number of days
	 * @param correctionMs current time value
	 * @return true if dialog was shown earlier than current time minus days, otherwise false
	 */
	private boolean wasDialogShownLaterThan(final int days, long correctionMs) {
		// A dialog that was never shown reads as 0, so this is true once more than the given
		// number of days have passed since the epoch.
		return correctionMs > getLastDateLicenceDialogShown() + daysToMillis(days);
	}

	/**
	 * Has determines if user is informed that his licence is going to be expired soon
	 *
	 * @param context context to be able to interact with preferences
	 * @return true if dialog with license period was showed later than 10 days before expiration or
	 * dialog with license period was showed later than one day before expiration
	 */
	boolean showLicenceReminderDialog(Context context) {
		final long currentTime = DateTime.now(TimeZone.getDefault()).getMilliseconds(TimeZone.getDefault());
		final boolean result =
				(doesLicenseExpireSoon(context, 10, currentTime)
						&& wasDialogShownLaterThan(10, currentTime))
						||
						(doesLicenseExpireSoon(context, 1, currentTime)
								&& wasDialogShownLaterThan(1, currentTime)
						);
		if (result) {
			setLastDateLicenceDialogShown();
		}
		return result;
	}

	boolean shouldBeShownPlayStoreRatingDialog() {
		// The app-start count is compared with a build-time threshold (40 in this build). The
		// count stays at or above it until clearAppStartedCounter resets it.
		return sharedPreferences.getLong(APP_STARTED_COUNTER, 0) >= BuildConfig.PLAY_STORE_RATE_DIALOG_TRIGGER;
	}

	/**
	 * Increment number of starting app
	 */
	void incrementAppStartedCounter() {
		final long appRunTimes = sharedPreferences.getLong(APP_STARTED_COUNTER, 0);
		// Read and write are separate steps, so two concurrent calls can both store the same
		// incremented value.
		sharedPreferences.edit().putLong(APP_STARTED_COUNTER, appRunTimes + 1).apply();
	}

	/**
	 * Remove count of number of starting app
	 */
	void clearAppStartedCounter() {
		sharedPreferences.edit().putLong(APP_STARTED_COUNTER, 0).apply();
	}

	boolean isPlayStoreDialogEnabled(Context context) {
		final boolean shouldBeShownPlayStoreDialog = sharedPreferences.getBoolean(SHOULD_BE_SHOWN_PLAY_STORE_DIALOG, true);
		// The stored flag defaults to true, and the premium check must also pass.
		return shouldBeShownPlayStoreDialog && AppPreferences.isPremiumUser(context);
	}

	void setIsPlayStoreDialogEnabled(boolean playStoreDialogEnabled) {
		sharedPreferences.edit().putBoolean(SHOULD_BE_SHOWN_PLAY_STORE_DIALOG, playStoreDialogEnabled).apply();
	}

	public static void setIsFirstRun(Context context, boolean isFirstRun) {
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		defaultSharedPreferences.edit().putBoolean(PREF_IS_FIRST_RUN, isFirstRun).apply();
	}

	public static boolean isFirstRun(Context context) {
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isFirstRun = defaultSharedPreferences.getBoolean(PREF_IS_FIRST_RUN, true);

		// "UNKNOWN" is the fallback when no shift system is stored; getCurrentShiftSystem uses the
		// same fallback.
		String shiftSystem = defaultSharedPreferences.getString(AppPreferences.PREF_SHIFT_SYSTEM, "UNKNOWN");
		// A stored shift system means setup already happened, so the first-run flag is cleared
		// permanently even if it was never set to false.
		if (isFirstRun && !"UNKNOWN".equals(shiftSystem)) {
			AppPreferences.setIsFirstRun(context, false);
			isFirstRun = false;
		}

		return isFirstRun;
	}

	public static void setAutoBackupEnabled(Context context, boolean isEnabled) {
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		defaultSharedPreferences.edit().putBoolean(PREF_AUTO_BACKUP, isEnabled).apply();
	}

	public static boolean isAutoBackupEnabled(Context context) {
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultSharedPreferences.getBoolean(PREF_AUTO_BACKUP, true);
	}

	public Integer getCalendarBackgroundColor() {
		// The contains check lets null mean "never set". As an int colour, -1 is opaque white, so
		// the -1 default could not tell an unset value from a stored white.
		if (sharedPreferences.contains(CALENDAR_BACKGROUND_COLOR)) {
			return sharedPreferences.getInt(CALENDAR_BACKGROUND_COLOR, INVALID_INT_VALUE);
		} else return null;
	}

	public ShiftSystem getCurrentShiftSystem() {
		return ShiftSystem.getShiftSystemForValue(sharedPreferences.getString(PREF_SHIFT_SYSTEM, "UNKNOWN"));
	}

	public boolean isOrganizerReminderEnabled() {
		return sharedPreferences.getBoolean(ORGANIZER_REMINDER_ENABLED, true);
	}

	public void setOrganizerReminderEnabled(boolean isOrganizerReminderEnabled) {
		sharedPreferences.edit().putBoolean(ORGANIZER_REMINDER_ENABLED, isOrganizerReminderEnabled).apply();
	}

	public boolean isWorkAlarmEnabled() {
		return sharedPreferences.getBoolean(WORK_ENABLED, false);
	}

	public void setIsWorkAlarmEnabled(boolean isEnabled) {
		sharedPreferences.edit().putBoolean(WORK_ENABLED, isEnabled).apply();
	}

	public boolean isFreeDayAlarmEnabled() {
		return sharedPreferences.getBoolean(FREE_ENABLED, false);
	}

	public void setIsFreeDayAlarmEnabled(boolean isEnabled) {
		sharedPreferences.edit().putBoolean(FREE_ENABLED, isEnabled).apply();
	}

	public boolean wasWorkAlarmEnabled() {
		return sharedPreferences.getBoolean(WAS_WORK_ENABLED, false);
	}

	public void setWasWorkAlarmEnabled(boolean wasEnabled) {
		sharedPreferences.edit().putBoolean(WAS_WORK_ENABLED, wasEnabled).apply();
	}

	public boolean wasFreeDayAlarmEnabled() {
		return sharedPreferences.getBoolean(WAS_FREE_ENABLED, false);
	}

	public void setWasFreeDayAlarmEnabled(boolean wasEnabled) {
		sharedPreferences.edit().putBoolean(WAS_FREE_ENABLED, wasEnabled).apply();
	}

	public DateTime getDutyAlarmTime() {
		// The stored time is a string parsed by TimePreference, defaulting to "07:00". It is
		// placed on today's date in the default time zone with zero seconds, so the result may
		// already be in the past.
		String time = sharedPreferences.getString(WORK_TIME, "07:00");
		final int hour = TimePreference.parseHour(time);
		final int minute = TimePreference.parseMinute(time);

		final DateTime today = DateTime.today(TimeZone.getDefault());
		return new DateTime(today.getYear(), today.getMonth(), today.getDay(), hour, minute, 0, 0);
	}

	public DateTime getFreeAlarmTime() {
		String freeTime = sharedPreferences.getString(FREE_TIME, "08:00");
		final int hour = TimePreference.parseHour(freeTime);
		final int minute = TimePreference.parseMinute(freeTime);

		final DateTime today = DateTime.today(TimeZone.getDefault());
		return new DateTime(today.getYear(), today.getMonth(), today.getDay(), hour, minute, 0, 0);
	}

	public int getAlarmSnoozeDuration(AlarmType type) {
		switch (type) {
			case DUTY:
				// Snooze values are stored as strings and parsed here. A non-numeric stored value
				// makes Integer.valueOf throw NumberFormatException.
				return Integer.valueOf(sharedPreferences.getString(WORK_SNOOZE_MIN, "10"));
			case FREE:
				return Integer.valueOf(sharedPreferences.getString(FREE_SNOOZE_MIN, "10"));
			default:
				return 10;
		}
	}

	public boolean getVibrationsEnabled(AlarmType type) {
		switch (type) {
			case DUTY:
				return sharedPreferences.getBoolean(WORK_VIBRATIONS, false);
			case FREE:
				return sharedPreferences.getBoolean(FREE_VIBRATIONS, false);
			default:
				return false;
		}
	}

	public String getRingtone(AlarmType type) {
		switch (type) {
			case DUTY:
				// An empty string means no ringtone was saved.
				return sharedPreferences.getString(WORK_RINGTONE, "");
			case FREE:
				return sharedPreferences.getString(FREE_RINGTONE, "");
			default:
				return "";
		}
	}

	private long getLastDateLicenceDialogShown() {
		return sharedPreferences.getLong(PREF_LAST_DATE_LICENCE_DIALOG_SHOWN, 0);
	}

	void setLastDateLicenceDialogShown() {
		final long currentTime = DateTime.now(TimeZone.getDefault()).getMilliseconds(TimeZone.getDefault());
		sharedPreferences.edit().putLong(PREF_LAST_DATE_LICENCE_DIALOG_SHOWN, currentTime).apply();
	}

	/**
	 * Converts number of days to time in milliseconds
	 *
	 * @param numberOfDays number of days
	 * @return milliseconds equal to number of days
	 */
	private static long daysToMillis(int numberOfDays) {
		// The multiplication is done in int and then widened. For example, 10 days gives 864000000
		// and 1 day gives 86400000.
		return numberOfDays * 24 * 3600 * 1000;
	}

}
