/*
 * A single shared day-menu option, labelled with the day_menu_vacation string.
 */
package pl.welrerex.calendar.dialogfragment.daymenu

import pl.welrerex.calendar.R

object VacationOption: DayMenuOption(R.string.day_menu_vacation)
