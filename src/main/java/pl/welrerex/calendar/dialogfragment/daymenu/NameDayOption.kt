/*
 * A single shared day-menu option, labelled with the day_menu_name_day string.
 */
package pl.welrerex.calendar.dialogfragment.daymenu

import pl.welrerex.calendar.R

object NameDayOption: DayMenuOption(R.string.day_menu_name_day)
