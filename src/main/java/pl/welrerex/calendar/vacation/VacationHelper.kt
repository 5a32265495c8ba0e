/*
 * Counts vacation (URLOP) entries that the day-action DAO returns for a date range. countHours
 * keeps only entries that WorkingDayProvider marks as working days and charges 12 hours for each.
 * countDays counts every vacation entry in the range.
 */
package pl.welrerex.calendar.vacation

import hirondelle.date4j.DateTime

import javax.inject.Inject

import pl.welrerex.calendar.database.DatabaseHelper
import pl.welrerex.calendar.model.DayAction
import pl.welrerex.calendar.model.ShiftSystem
import pl.welrerex.calendar.utils.WorkingDayProvider

class VacationHelper @Inject constructor(
    private val workingDayProvider: WorkingDayProvider
) {

    fun countHours(dateFrom: DateTime, dateTo: DateTime, shiftSystem: ShiftSystem): Int {
        val vacations = DatabaseHelper.getDayActionDAO().getForInterval(dateFrom, dateTo, shiftSystem)
            .filter { it.action == DayAction.Action.URLOP }
        val workingDays = workingDayProvider.provideDaysFor(dateFrom, dateTo, shiftSystem)
        val filteredVacations = vacations.filter { workingDays.containsDate(it.date) }
        // For example, three vacations on working days give 36 hours.
        return 12 * filteredVacations.size
    }

    fun countDays(dateFrom: DateTime, dateTo: DateTime, shiftSystem: ShiftSystem): Int {
        val vacations = DatabaseHelper.getDayActionDAO().getForInterval(dateFrom, dateTo, shiftSystem)
            .filter { it.action == DayAction.Action.URLOP }
        return vacations.size
    }
}

/**
 * Matches by calendar day rather than exact time, using a linear scan.
 */
fun List<DateTime>.containsDate(date: DateTime): Boolean {
    this.forEach {
        if (it.isSameDayAs(date)) {
            return true
        }
    }
    return false
}
