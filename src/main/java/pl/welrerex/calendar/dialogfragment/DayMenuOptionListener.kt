/*
 * Callback through which the day menu dialog reports the option the user picked.
 */
package pl.welrerex.calendar.dialogfragment

import pl.welrerex.calendar.dialogfragment.daymenu.DayMenuOption

interface DayMenuOptionListener{
    fun onSelectionMade(selectedOption: DayMenuOption)
}
