/*
 * Counts the duty minutes in an inclusive date range, using one of three calculations chosen by
 * app variant. Each calculation reads the shift system from shared preferences. It then loads day
 * actions and day hours for the same range and system from the database. The PGE path takes duty
 * days from a 16-day brigade rotation table, while the other paths count SLUZBA, URLOP and CHORY
 * actions at fixed or configured lengths. Every path adds overtime, which is worked minutes minus
 * paid minutes summed over stored days.
 */
package pl.welrerex.calendar.worktime

import android.content.SharedPreferences
import hirondelle.date4j.DateTime
import javax.inject.Inject
import kotlin.math.abs
import pl.welrerex.calendar.database.DatabaseHelper
import pl.welrerex.calendar.model.DayAction
import pl.welrerex.calendar.model.DayAction.Action
import pl.welrerex.calendar.model.DayHours
import pl.welrerex.calendar.model.ShiftSystem
import pl.welrerex.calendar.utils.AppVariant
import pl.welrerex.calendar.utils.WorkingDayProvider
import pl.welrerex.calendar.utils.getVariant

class WorkTimeProvider @Inject constructor(
    val sharedPreferences: SharedPreferences,
    private val workingDayProvider: WorkingDayProvider
) {
    companion object {
        private const val MINUTES_PER_HOUR = 60
        private const val SHIFT_LENGTH_HOURS_PGE = 8

        /**
         * Each row is one brigade's 16-day rotation, indexed by getCycleDayForPge. A 0 is a day
         * off and any other value counts as one 8-hour duty day. Every row holds 12 nonzero
         * entries, so a full cycle gives 96 duty hours.
         */
        private val BRIGADE_SHIFTS = listOf<List<Int>>(
            listOf(3, 3, 0, 2, 2, 2, 2, 0, 1, 1, 1, 1, 0, 0, 3, 3),
            listOf(0, 0, 3, 3, 3, 3, 0, 2, 2, 2, 2, 0, 1, 1, 1, 1),
            listOf(1, 1, 1, 1, 0, 0, 3, 3, 3, 3, 0, 2, 2, 2, 2, 0),
            listOf(2, 2, 2, 0, 1, 1, 1, 1, 0, 0, 3, 3, 3, 3, 0, 2)
        )
    }

    /**
     * Any variant other than PGE and prison falls through to the base calculation.
     */
    fun countDutyTimeInMinutes(dateFrom: DateTime, dateTo: DateTime): Int = when (getVariant()) {
        AppVariant.PGE_APP -> countForPgeApp(dateFrom, dateTo)
        AppVariant.PRISON_APP -> countForPrisonService(dateFrom, dateTo)
        else -> countForBaseApp(dateFrom, dateTo)
    }

    /**
     * Zwraca liczbe minut dyzuru wybranej brygady PGE w podanym okresie,
     * pomniejszona o dni EXTRA_FREE i powiekszona o nadgodziny.
     */
    private fun countForPgeApp(dateFrom: DateTime, dateTo: DateTime): Int {
        val system = getShiftSystem()
        // A PGE build whose saved system is not PGE uses the base calculation instead.
        if(system != ShiftSystem.PGE) {
            return countForBaseApp(dateFrom, dateTo)
        }

        val brigade = sharedPreferences.getInt("pge_brigade_key", -1)

        // A missing preference (-1) or an index past the table's four rows yields 0 before any
        // database read.
        if(brigade < 0 || brigade > 3) {
            return 0
        }

        val onDutyInRange = mutableListOf<Int>()
        var shiftDate = dateFrom
        // Both ends are inclusive, so a range from a day to itself yields one entry.
        while(shiftDate <= dateTo) {
            val shiftsOffset = shiftDate.getDaysFromDayZero()
            // The cycle index always falls in 0..15, so the lookup stays in bounds for any date.
            val shift = BRIGADE_SHIFTS[brigade][getCycleDayForPge(shiftsOffset)]
            onDutyInRange.add(shift)

            shiftDate = shiftDate.plusDays(1)
        }

        val onDutyHoursInRange = onDutyInRange.filter { it > 0 }.size * SHIFT_LENGTH_HOURS_PGE
        val extraFreeInRange = DatabaseHelper.getDayActionDAO().getForInterval(dateFrom, dateTo, system)

        // Example: 16 days covering brigade 0's full rotation, with one EXTRA_FREE action, gives
        // (96 - 8) * 60 = 5280 minutes plus overtime.
        return (onDutyHoursInRange - extraFreeInRange.filter { it.action == Action.EXTRA_FREE }.size * SHIFT_LENGTH_HOURS_PGE) * MINUTES_PER_HOUR + getOvertimeMinutes(dateFrom, dateTo, system)
    }

    private fun countForPrisonService(statDateFrom: DateTime, statDateTo: DateTime): Int {
        val system = getShiftSystem()
        val workingDays = workingDayProvider.provideDaysFor(statDateFrom, statDateTo, system)
        val allDayActionsInDateRange = DatabaseHelper.getDayActionDAO().getForInterval(statDateFrom, statDateTo, system)

        // Minutes per duty action: user-defined reads hours (default 24), the PS systems read
        // minutes directly (default 0), and others use 480.
        val minutesPerShift = when (system) {
            ShiftSystem.USER_DEFINED -> sharedPreferences.getInt("userShift.hoursPerShift", 24) * MINUTES_PER_HOUR
            ShiftSystem.PS_FIVE_8H -> sharedPreferences.getInt("userShift.prisonService.minutesPerShift", 0)
            ShiftSystem.PS_12H_24H_48H, ShiftSystem.PS_12H_36H_12H -> sharedPreferences.getInt("userShift.prisonService.minutesPerShift", 0)
            else -> 8 * MINUTES_PER_HOUR
        }

        // Leave and sick count 12 hours each, but only on dates the working-day provider returns
        // for this range and system.
        val leaveAndSickMinutes = allDayActionsInDateRange.filter { dayAction -> listOf(Action.URLOP, Action.CHORY).contains(dayAction.action) && workingDays.contains(dayAction.date) }.map { 12 * MINUTES_PER_HOUR }.sum()
        val dutyActions = allDayActionsInDateRange.filter { dayAction: DayAction -> dayAction.action == Action.SLUZBA }
        val totalDutyMinutes = leaveAndSickMinutes + dutyActions.map { minutesPerShift }.sum() - dutyActions.filter { dayAction -> dayAction.date == statDateTo }.map { 0 }.sum()

        val dayHours = DatabaseHelper.getDayHoursDAO().getForInterval(statDateFrom, statDateTo, system)
        val workMinutesOverTime = dayHours.map { dayInfo: DayHours ->
            dayInfo.workMinutes - dayInfo.paidMinutes
        }.sum()

        // Overtime can be negative when a day's paid minutes exceed its worked minutes, which
        // lowers the total.
        return totalDutyMinutes + workMinutesOverTime
    }

    private fun countForBaseApp(statDateFrom: DateTime, statDateTo: DateTime): Int {
        val system = getShiftSystem()
        val allDayActionsInDateRange = DatabaseHelper.getDayActionDAO().getForInterval(statDateFrom, statDateTo, system)

        // Godziny zmiany oraz godziny odejmowane za sluzbe w ostatnim dniu okresu, wedlug pozycji systemu zmianowego
        val hoursPerShift = when (system.ordinal) {
            // Ordinal 3 takes its hours from preferences, defaulting to 24.
            3 -> sharedPreferences.getInt("userShift.hoursPerShift", 24)
            2 -> 12
            0, 1, 4 -> 24
            else -> 8
        }

        val hoursRemoved = when (system.ordinal) {
            // Only ordinals 0, 1 and 4 subtract 8 hours for a duty falling on the range's last
            // day.
            0, 1, 4 -> 8
            else -> 0
        }

        // Here leave and sick count 8 hours each on any date, with no working-day check.
        val leaveAndSickMinutes = allDayActionsInDateRange.filter { dayAction -> listOf(Action.URLOP, Action.CHORY).contains(dayAction.action) }.map { 8 * MINUTES_PER_HOUR }.sum()
        val dutyActions = allDayActionsInDateRange.filter { dayAction: DayAction -> dayAction.action == Action.SLUZBA }
        // Example: ordinal 0 with one URLOP and three SLUZBA actions, one on statDateTo, gives 480
        // + 3 * 1440 - 480 = 4320 minutes.
        val totalDutyMinutes = leaveAndSickMinutes + dutyActions.map { hoursPerShift * MINUTES_PER_HOUR }.sum() - dutyActions.filter { dayAction -> dayAction.date == statDateTo }.map { hoursRemoved * MINUTES_PER_HOUR }.sum()

        val dayHours = DatabaseHelper.getDayHoursDAO().getForInterval(statDateFrom, statDateTo, system)
        val workMinutesOverTime = dayHours.map { dayInfo: DayHours ->
            dayInfo.workMinutes - dayInfo.paidMinutes
        }.sum()

        return totalDutyMinutes + workMinutesOverTime
    }

    /**
     * Returns 0 when no day hours are stored for the range.
     */
    private fun getOvertimeMinutes(dateFrom: DateTime, dateTo: DateTime, system: ShiftSystem): Int {
        val dayHours = DatabaseHelper.getDayHoursDAO().getForInterval(dateFrom, dateTo, system)

        return dayHours.map { dayInfo: DayHours ->
            dayInfo.workMinutes - dayInfo.paidMinutes
        }.sum()
    }

    private fun getShiftSystem(): ShiftSystem = ShiftSystem.getShiftSystemForValue(sharedPreferences.getString("pref.shift.system", ""))

    /**
     * Whole-day offset between this date and a fixed reference day; changing the reference shifts
     * every brigade's rotation.
     */
    private fun DateTime.getDaysFromDayZero(): Int {
        return numDaysFrom(DateTime.forDateOnly(2013, 1, 1))
    }

    private fun getCycleDayForPge(daysFromDayZero: Int): Int {
        // abs keeps the index nonnegative for dates on either side of the reference day, and the
        // +1 moves the rotation by one day.
        return abs(daysFromDayZero + 1) % 16
    }
}
