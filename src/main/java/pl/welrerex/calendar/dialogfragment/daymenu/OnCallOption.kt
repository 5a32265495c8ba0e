/*
 * A single shared day-menu option, labelled with the day_menu_on_call string.
 */
package pl.welrerex.calendar.dialogfragment.daymenu

import pl.welrerex.calendar.R

object OnCallOption: DayMenuOption(R.string.day_menu_on_call)
