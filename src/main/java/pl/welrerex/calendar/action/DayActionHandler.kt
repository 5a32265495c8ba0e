/*
 * Maps a chosen day-menu option to the matching call on a CalendarInterface host. The host must be
 * assigned to listener before handleAction runs, or the lateinit read throws. Order inside the
 * when matters: three read-only options are handled first, then a locked screen stops every
 * remaining option with a toast.
 */
package pl.welrerex.calendar.action

import javax.inject.Inject

import pl.welrerex.calendar.DateSettings
import pl.welrerex.calendar.R
import pl.welrerex.calendar.TimeSetting
import pl.welrerex.calendar.dialogfragment.daymenu.AdditionalFreeDayOption
import pl.welrerex.calendar.dialogfragment.daymenu.ClearOption
import pl.welrerex.calendar.dialogfragment.daymenu.DayMenuOption
import pl.welrerex.calendar.dialogfragment.daymenu.DelegationOption
import pl.welrerex.calendar.dialogfragment.daymenu.DepartureDayOption
import pl.welrerex.calendar.dialogfragment.daymenu.DutyOption
import pl.welrerex.calendar.dialogfragment.daymenu.ExtraFreeDayOption
import pl.welrerex.calendar.dialogfragment.daymenu.ExtraHolidayOption
import pl.welrerex.calendar.dialogfragment.daymenu.FillDutyForMonth
import pl.welrerex.calendar.dialogfragment.daymenu.FreeDutyOption
import pl.welrerex.calendar.dialogfragment.daymenu.HoursTakenOption
import pl.welrerex.calendar.dialogfragment.daymenu.NameDayOption
import pl.welrerex.calendar.dialogfragment.daymenu.NoteOption
import pl.welrerex.calendar.dialogfragment.daymenu.OnCallOption
import pl.welrerex.calendar.dialogfragment.daymenu.OrganizerOption
import pl.welrerex.calendar.dialogfragment.daymenu.SetShift
import pl.welrerex.calendar.dialogfragment.daymenu.SickOption
import pl.welrerex.calendar.dialogfragment.daymenu.VacationOption
import pl.welrerex.calendar.dialogfragment.daymenu.WorkedAdditionallyOption

class DayActionHandler @Inject constructor() {

    /**
     * Set by the owner after injection; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: CalendarInterface

    /**
     * Branches are tried top to bottom and the first true one wins; an option that matches no
     * branch does nothing. with(listener) sends each bare call to the host.
     */
    fun handleAction(action: DayMenuOption) {
        with(listener) {
            // Organizer, notes and name days stay available while the screen is locked
            when {
                action is OrganizerOption ->
                    openOrganizer(startInAddMode = false)
                action is NoteOption ->
                    menuNotatki()
                action is NameDayOption ->
                    menuImieniny()
                // Not a type check: reaching it means the option is none of the three above, so a
                // locked screen blocks all options below whatever their type.
                isScreenLocked() ->
                    showScreenLockedToast()
                action is DutyOption ->
                    menuSluzba()
                action is FreeDutyOption ->
                    menuSluzbaWolna()
                action is OnCallOption ->
                    menuDyzur()
                action is VacationOption ->
                    menuUrlop()
                action is SickOption ->
                    menuChory()
                action is DepartureDayOption ->
                    menuWyjazdowy()
                action is DelegationOption ->
                    menuDelegacja()
                // Both time options reuse one picker; the TimeSetting value tells the host which
                // of the two entries the chosen time is for.
                action is WorkedAdditionallyOption ->
                    showTimePicker(titleRes = R.string.worked_additionally, forWhat = TimeSetting.ZAPRACOWALEM)
                action is HoursTakenOption ->
                    showTimePicker(titleRes = R.string.hours_taken, forWhat = TimeSetting.ODEBRALEM)
                // The long-pressed date, possibly null, seeds the picker, and CLEAR_FROM tags the
                // picked date for the host.
                action is ClearOption ->
                    showDatePicker(R.string.clear_from, getLongPressedDate(), DateSettings.CLEAR_FROM)
                action is ExtraHolidayOption ->
                    handleExtraHoliday()
                action is AdditionalFreeDayOption ->
                    menuAdditionalFree()
                action is ExtraFreeDayOption ->
                    menuExtraFree()
                action is FillDutyForMonth ->
                    menuFillDutyForMonth()
                action is SetShift ->
                    menuZmiana()
            }
        }
    }
}
