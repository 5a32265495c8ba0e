/*
 * Bundles every synced table into one object: lists of day actions, day hours, notes, organizer
 * items and extra holidays, plus a starting overtime balance and the upload credentials. userData
 * has only a setter, so this class gives no way to read it back; every other field can be read and
 * written.
 */
package pl.welrerex.calendar.backend.sync.dto;

import java.util.List;

/**
 * One user's whole synced data, sent to and received from /api/sync/all. userData carries the
 * credentials of an upload.
 */
public class SyncDataDto {
    private UserDataDto userData;
    /**
     * Each list is null until its setter runs, and the getter hands back that same list object.
     */
    private List<DayActionDto> dayActionDtos;
    private List<DayHourDto> dayHourDtos;
    private List<NoteDto> noteDtos;
    private List<OrganizerItemDto> organizerItems;
    private List<ExtraHolidayDto> extraHolidays;
    /**
     * Starting overtime balance in minutes, so 90 means one and a half hours.
     */
    private int initialOvertimesMinutes;

    public void setUserData(UserDataDto userData) {
        this.userData = userData;
    }

    public List<DayActionDto> getDayActionDtos() {
        return dayActionDtos;
    }

    public void setDayActionDtos(List<DayActionDto> dayActionDtos) {
        this.dayActionDtos = dayActionDtos;
    }

    public List<DayHourDto> getDayHourDtos() {
        return dayHourDtos;
    }

    public void setDayHourDtos(List<DayHourDto> dayHourDtos) {
        this.dayHourDtos = dayHourDtos;
    }

    public List<NoteDto> getNoteDtos() {
        return noteDtos;
    }

    public void setNoteDtos(List<NoteDto> noteDtos) {
        this.noteDtos = noteDtos;
    }

    public List<OrganizerItemDto> getOrganizerItems() {
        return organizerItems;
    }

    public void setOrganizerItems(List<OrganizerItemDto> organizerItems) {
        this.organizerItems = organizerItems;
    }

    public List<ExtraHolidayDto> getExtraHolidays() {
        return extraHolidays;
    }

    /**
     * The singular name still replaces the whole list.
     */
    public void setExtraHoliday(List<ExtraHolidayDto> extraHolidays) {
        this.extraHolidays = extraHolidays;
    }

    public int getInitialOvertimesMinutes() {
        return initialOvertimesMinutes;
    }

    public void setInitialOvertimesMinutes(int initialOvertimesMinutes) {
        this.initialOvertimesMinutes = initialOvertimesMinutes;
    }
}
