package pl.welrerex.calendar.model;

/**
 * One row of the calendar's day list: the note, a holiday name or an organizer item, whichever
 * text is set.
 */
public class CalendarFragment_TextItem {

    private String noteText;
    private String organizerText;
    private String extraHolidayText;
    private long dateTime;

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public String getOrganizerText() {
        return organizerText;
    }

    public void setOrganizerText(String organizerText) {
        this.organizerText = organizerText;
    }

    public String getExtraHolidayText() {
        return extraHolidayText;
    }

    public void setExtraHolidayText(String extraHolidayText) {
        this.extraHolidayText = extraHolidayText;
    }

    /**
     * Epoch milliseconds of the organizer item.
     */
    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }
}
