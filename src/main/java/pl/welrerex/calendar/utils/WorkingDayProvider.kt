/*
 * Lists every day from dateFrom through dateTo inclusive and keeps those that the shift system
 * marks as working. The five-day system counts weekdays. The rotating systems take the distance
 * from the stored calculation date modulo their cycle. Any other system has no working days.
 */
package pl.welrerex.calendar.utils

import android.content.SharedPreferences

import hirondelle.date4j.DateTime

import java.util.Calendar
import java.util.TimeZone

import javax.inject.Inject

import kotlin.math.abs
import kotlin.math.absoluteValue

import pl.welrerex.calendar.model.ShiftSystem

/**
 * Which days count as working days depends on the shift system; the rotating
 * systems count from a calculation date stored in shared preferences.
 */
class WorkingDayProvider @Inject constructor(
    val sharedPreferences: SharedPreferences
) {

    fun provideDaysFor(dateFrom: DateTime, dateTo: DateTime, shiftSystem: ShiftSystem): List<DateTime> {
        // A stored value of 0 means no date was saved, and the rotating systems then report no
        // working days.
        val startingDay = sharedPreferences.getLong("prison_service_calculation_date_arg", 0)
        val days = mutableListOf<DateTime>()
        var date = dateFrom
        // dateTo must not fall before dateFrom, or this loop never reaches it.
        while (!dateTo.isSameDayAs(date)) {
            days.add(date)
            date = date.plusDays(1)
        }
        days.add(dateTo)
        val workingDays = mutableListOf<DateTime>()
        for (day in days) {
            if (isDayWorkingDay(day, startingDay, shiftSystem)) {
                workingDays.add(day)
            }
        }
        return workingDays
    }

    private fun isDayWorkingDay(dateTime: DateTime, startingDay: Long, shiftSystem: ShiftSystem): Boolean {
        return when (shiftSystem) {
            // date4j numbers weekdays from 1 (Sunday) to 7 (Saturday), which matches the Calendar
            // constants.
            ShiftSystem.PS_FIVE_8H -> dateTime.weekDay != Calendar.SUNDAY && dateTime.weekDay != Calendar.SATURDAY
            ShiftSystem.PS_12H_24H_48H -> {
                if (startingDay == 0L)
                    return false
                val daysBetween = getDaysBetween(dateTime, startingDay)
                // The cycle is four days: two working days, then two off. For example, a distance
                // of 5 gives rest 1, which is a working day.
                val rest = daysBetween % 4
                rest == 0 || rest == 1
            }
            ShiftSystem.PS_12H_36H_12H -> {
                if (startingDay == 0L)
                    return false
                val daysBetween = getDaysBetween(dateTime, startingDay)
                // Working days alternate, so only even distances from the start count.
                val rest = daysBetween % 2
                rest == 0
            }
            else -> false
        }
    }

    private fun getDaysBetween(dateTime: DateTime, startingDay: Long): Int {
        // numDaysFrom gives the start date minus this day, so days after the start come out
        // negative and their magnitude is the elapsed count.
        val daysBetween = dateTime.numDaysFrom(DateTime.forInstant(startingDay, TimeZone.getDefault()))
        if (daysBetween > 0) {
            return abs(40000 - daysBetween)
        }
        return daysBetween.absoluteValue
    }
}
