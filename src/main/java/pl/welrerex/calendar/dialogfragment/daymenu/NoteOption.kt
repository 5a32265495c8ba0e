/*
 * A single shared day-menu option, labelled with the day_menu_note string.
 */
package pl.welrerex.calendar.dialogfragment.daymenu

import pl.welrerex.calendar.R

object NoteOption: DayMenuOption(R.string.day_menu_note)
