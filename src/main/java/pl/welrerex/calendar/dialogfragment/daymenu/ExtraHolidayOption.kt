/*
 * A single shared day-menu option, labelled day_menu_extra_holiday.
 */
package pl.welrerex.calendar.dialogfragment.daymenu

import pl.welrerex.calendar.R

object ExtraHolidayOption: DayMenuOption(R.string.day_menu_extra_holiday)
