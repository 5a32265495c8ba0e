/*
 * A single shared day-menu option, labelled with the hours_taken string.
 */
package pl.welrerex.calendar.dialogfragment.daymenu

import pl.welrerex.calendar.R

object HoursTakenOption: DayMenuOption(R.string.hours_taken)
