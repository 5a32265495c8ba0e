/*
 * Set-shift menu entry, visible only in the prison app variant.
 */
package pl.welrerex.calendar.dialogfragment.daymenu

import pl.welrerex.calendar.R
import pl.welrerex.calendar.utils.AppVariant
import pl.welrerex.calendar.utils.getVariant

object SetShift: DayMenuOption(R.string.set_shift, getVariant() == AppVariant.PRISON_APP)
