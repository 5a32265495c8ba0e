/*
 * Holds the user id and token through setters only; no getters are defined.
 */
package pl.welrerex.calendar.backend.sync.dto;

/**
 * Credentials sent with an upload.
 */
public class UserDataDto {
    private long userId;
    private String token;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
