package pl.welrerex.calendar.dialogfragment.daymenu

import pl.welrerex.calendar.R
import pl.welrerex.calendar.utils.AppVariant
import pl.welrerex.calendar.utils.getVariant

/**
 * Shown only in the PRISON_APP variant: the month's working days come from WorkingDayProvider,
 * which knows them only for the prison shift systems.
 */
object FillDutyForMonth: DayMenuOption(R.string.day_menu_fill_duty_for_month, getVariant() == AppVariant.PRISON_APP)
