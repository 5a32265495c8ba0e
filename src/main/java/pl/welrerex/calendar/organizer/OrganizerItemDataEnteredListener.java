/*
 * Callback carrying an entry's id or -1, its event clock time, its reminder offset and its text.
 */
package pl.welrerex.calendar.organizer;

public interface OrganizerItemDataEnteredListener {

    void onDataEntered(int id, int timeHours, int timeMinutes, int notificationTimeHours, int notifyTimeMinutes, String event);

}
