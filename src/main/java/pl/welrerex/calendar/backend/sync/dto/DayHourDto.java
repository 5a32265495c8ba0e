/*
 * Plain holder of one DayHours entry for the sync payload, with a getter and setter per field;
 * every field stays zero or null until its setter runs.
 */
package pl.welrerex.calendar.backend.sync.dto;

/**
 * Paid and worked minutes of a day (epoch milliseconds) under a ShiftSystem name.
 */
public class DayHourDto {
    /**
     * Counted in minutes, so 480 stands for eight hours.
     */
    private int paidMinutes;
    private int workMinutes;
    /**
     * An instant, not a calendar day, so turning it back into a day needs a time zone.
     */
    private long date;
    private String shiftSystem;

    public int getPaidMinutes() {
        return paidMinutes;
    }

    public void setPaidMinutes(int paidMinutes) {
        this.paidMinutes = paidMinutes;
    }

    public int getWorkMinutes() {
        return workMinutes;
    }

    public void setWorkMinutes(int workMinutes) {
        this.workMinutes = workMinutes;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getShiftSystem() {
        return shiftSystem;
    }

    public void setShiftSystem(String shiftSystem) {
        this.shiftSystem = shiftSystem;
    }
}
