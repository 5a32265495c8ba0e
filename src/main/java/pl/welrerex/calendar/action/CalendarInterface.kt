/*
 * Callbacks that a day-menu dispatcher calls on the screen hosting the calendar: pickers, the
 * organizer, one entry per menu item, and a lock check that DayActionHandler consults before most
 * entries.
 */
package pl.welrerex.calendar.action

import hirondelle.date4j.DateTime

import pl.welrerex.calendar.DateSettings
import pl.welrerex.calendar.TimeSetting

interface CalendarInterface {

    fun showTimePicker(titleRes: Int, forWhat: TimeSetting)

    fun showDatePicker(titleRes: Int, date: DateTime?, forWhat: DateSettings)

    fun openOrganizer(startInAddMode: Boolean)

    fun showScreenLockedToast()

    /**
     * May be null; DayActionHandler passes it as the starting date of the clear-from date picker.
     */
    fun getLongPressedDate(): DateTime?

    fun menuNotatki()

    fun menuImieniny()

    fun menuExtraFree()

    fun menuAdditionalFree()

    fun handleExtraHoliday()

    fun menuWyjazdowy()

    fun menuSluzba()

    fun menuSluzbaWolna()

    fun menuDyzur()

    fun menuDelegacja()

    fun menuFillDutyForMonth()

    fun menuZmiana()

    fun menuUrlop()

    fun menuChory()

    fun isScreenLocked(): Boolean
}
