package pl.welrerex.calendar.backend.dto;

/**
 * The backend's answer to registration and account queries. accountEndDate is the licence end in
 * epoch milliseconds.
 */
public class UserDto {
    private long id;
    private String email;
    private String token;
    private long accountEndDate;
    private boolean premium;

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public long getAccountEndDate() {
        return accountEndDate;
    }

    public boolean isPremium() {
        return premium;
    }
}
