package pl.welrerex.calendar.account;

/**
 * Implemented by an activity hosting AccountFragment to hear that a user is logged in.
 */
public interface LoginListener {
    void onSuccessfulLogin();
}
