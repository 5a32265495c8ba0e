/*
 * ORMLite entity for the organizer_item table, holding one text entry with an event time, a
 * reminder time and a database-generated id. Both times are kept exactly as given, as raw epoch
 * milliseconds with no time-zone conversion. There is no equals or hashCode override, so instances
 * compare by identity.
 */
package pl.welrerex.calendar.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = OrganizerItem.TABLE_NAME)
public class OrganizerItem {

    public static final String TABLE_NAME = "organizer_item";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_TEXT = "text";
    public static final String COLUMN_NOTIFICATION_DATE = "notification_date";
    public static final String COLUMN_ID = "id";

    /**
     * generatedId lets the database assign the id on insert; until then a new object holds the int
     * default 0.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private int id;
    @DatabaseField(columnName = COLUMN_DATE)
    private long dateTime;
    @DatabaseField(columnName = COLUMN_TEXT)
    private String text;
    /**
     * OrganizerActivity sets this to the event time minus a non-negative reminder offset, so it is
     * never later than dateTime there.
     */
    @DatabaseField(columnName = COLUMN_NOTIFICATION_DATE)
    private long notificationDateTime;

    public OrganizerItem() {
    }

    /**
     * Arguments come in the order dateTime, notificationDateTime, text, which differs from the
     * field order.
     */
    public OrganizerItem(long dateTime, long notificationDateTime, String text) {
        this.dateTime = dateTime;
        this.text = text;
        this.notificationDateTime = notificationDateTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public long getNotificationDateTime() {
        return notificationDateTime;
    }

    public void setNotificationDateTime(long notificationDateTime) {
        this.notificationDateTime = notificationDateTime;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "OrganizerItem{" +
                "id=" + id +
                ", dateTime=" + dateTime +
                ", text='" + text + '\'' +
                ", notificationDateTime=" + notificationDateTime +
                '}';
    }
}
