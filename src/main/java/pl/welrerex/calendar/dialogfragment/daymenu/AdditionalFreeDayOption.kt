/*
 * A single shared day-menu option, labelled day_menu_additional_free_day.
 */
package pl.welrerex.calendar.dialogfragment.daymenu

import pl.welrerex.calendar.R

object AdditionalFreeDayOption: DayMenuOption(R.string.day_menu_additional_free_day)
