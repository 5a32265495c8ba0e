/*
 * A single shared day-menu option, labelled day_menu_departure_day.
 */
package pl.welrerex.calendar.dialogfragment.daymenu

import pl.welrerex.calendar.R

object DepartureDayOption: DayMenuOption(R.string.day_menu_departure_day)
