package pl.welrerex.calendar.backend.sync.dto;

/**
 * A holiday the user added: its day in epoch milliseconds and its name.
 */
public class ExtraHolidayDto {
    private long date;
    private String name;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
