/*
 * A single shared day-menu option, labelled with the day_menu_sick string.
 */
package pl.welrerex.calendar.dialogfragment.daymenu

import pl.welrerex.calendar.R

object SickOption: DayMenuOption(R.string.day_menu_sick)
