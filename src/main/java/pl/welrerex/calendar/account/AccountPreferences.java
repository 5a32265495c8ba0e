/*
 * Keeps the account fields in a separate preferences file named "account". Every getter and setter
 * opens that file afresh, and isLoggedIn combines the stored id and token.
 */
package pl.welrerex.calendar.account;

import android.content.Context;
import android.content.SharedPreferences;

import pl.welrerex.calendar.ShiftCalendarApplication;

/**
 * The backend account of this device: user id (-1 when none), email and token ("invalid" when
 * none).
 */
public class AccountPreferences {
    private static final String PREF_USER_ID = "account.user.id";
    private static final String PREF_USER_EMAIL = "account.user.email";
    private static final String PREF_USER_TOKEN = "account.user.token";
    private static final String INVALID = "invalid";

    /**
     * Looked up on each call rather than cached. The "account" file keeps these keys apart from
     * other preference files.
     */
    private static SharedPreferences preferences() {
        return ShiftCalendarApplication.getInstance().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public static long getUserId() {
        return preferences().getLong(PREF_USER_ID, -1L);
    }

    public static void setUserId(long userId) {
        // apply rather than commit: the write reaches disk in the background and returns no
        // success flag, though later reads in this process see it at once.
        preferences().edit().putLong(PREF_USER_ID, userId).apply();
    }

    public static String getUserEmail() {
        return preferences().getString(PREF_USER_EMAIL, INVALID);
    }

    public static void setUserEmail(String email) {
        preferences().edit().putString(PREF_USER_EMAIL, email).apply();
    }

    public static String getUserToken() {
        return preferences().getString(PREF_USER_TOKEN, INVALID);
    }

    public static void setUserToken(String token) {
        preferences().edit().putString(PREF_USER_TOKEN, token).apply();
    }

    /**
     * Both conditions must hold. An id of -1, or a token equal to "invalid" (which a missing token
     * also yields), means logged out.
     */
    public static boolean isLoggedIn() {
        return getUserId() != -1L && !INVALID.equals(getUserToken());
    }

    /**
     * Removing the keys makes the getters fall back to -1 and "invalid", so isLoggedIn becomes
     * false right away.
     */
    public static void logout() {
        preferences().edit().remove(PREF_USER_ID).remove(PREF_USER_EMAIL).remove(PREF_USER_TOKEN).apply();
    }
}
