/*
 * A single shared day-menu option, labelled with the worked_additionally string.
 */
package pl.welrerex.calendar.dialogfragment.daymenu

import pl.welrerex.calendar.R

object WorkedAdditionallyOption: DayMenuOption(R.string.worked_additionally)
