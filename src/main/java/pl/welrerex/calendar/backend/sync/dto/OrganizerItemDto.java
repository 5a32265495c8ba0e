/*
 * Plain holder of one organizer entry for the sync payload, with a getter and setter per field.
 */
package pl.welrerex.calendar.backend.sync.dto;

/**
 * An organizer entry: text, time and reminder time, both in epoch milliseconds.
 */
public class OrganizerItemDto {
    private String text;
    private long date;
    /**
     * Kept apart from date, so the reminder can be set for another moment than the entry; zero
     * until set.
     */
    private long notificationDateTime;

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

    public long getNotificationDateTime() {
        return notificationDateTime;
    }

    public void setNotificationDateTime(long notificationDateTime) {
        this.notificationDateTime = notificationDateTime;
    }
}
