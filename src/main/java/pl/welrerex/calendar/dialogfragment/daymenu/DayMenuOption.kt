/*
 * Defines the day menu entries: each option carries a string resource id and a visibility flag,
 * and the top-level options list fixes their display order with hidden ones removed.
 */
package pl.welrerex.calendar.dialogfragment.daymenu

/**
 * text is a string resource id, and visible defaults to true.
 */
sealed class DayMenuOption(val text: Int, val visible: Boolean = true)

// Built on each access, keeping only the options visible in this app variant.
val options: List<DayMenuOption>
    get() = listOf(
            FillDutyForMonth,
            AdditionalFreeDayOption,
            ExtraFreeDayOption,
            NoteOption,
            OrganizerOption,
            DutyOption,
            SetShift,
            FreeDutyOption,
            OnCallOption,
            VacationOption,
            SickOption,
            DepartureDayOption,
            DelegationOption,
            WorkedAdditionallyOption,
            HoursTakenOption,
            ClearOption,
            NameDayOption,
            ExtraHolidayOption
    ).filter { it.visible }
