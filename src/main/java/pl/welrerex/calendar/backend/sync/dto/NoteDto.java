/*
 * Plain holder of one note for the sync payload; text stays null and date zero until their setters
 * run.
 */
package pl.welrerex.calendar.backend.sync.dto;

/**
 * A day's note; date in epoch milliseconds.
 */
public class NoteDto {
    private String text;
    private long date;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
