/*
 * A single shared day-menu option, labelled with the day_menu_free_duty string.
 */
package pl.welrerex.calendar.dialogfragment.daymenu

import pl.welrerex.calendar.R

object FreeDutyOption: DayMenuOption(R.string.day_menu_free_duty)
