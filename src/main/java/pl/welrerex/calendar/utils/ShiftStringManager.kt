/*
 * Parses a comma-separated settings string into a weekend flag, a start date, shift triples, a
 * color and the current shift number. It then pads the list to at least three shifts.
 */
package pl.welrerex.calendar.utils

import hirondelle.date4j.DateTime

class ShiftStringManager(string: String) {

    var areWeekendsFree: Boolean
    var firstPickedDay: DateTime
    var shifts: MutableList<Shift> = mutableListOf()
    var color: Int
    var shiftNumber: Int
    var amountOfShifts: Int

    init {
        val list = string.split(",")
        this.areWeekendsFree = list[0].toBoolean()
        this.firstPickedDay = DateTime(list[1])
        // Each field from index 2 to lastIndex-2 is read as one name,length,freeDays triple. For
        // example, "true,2020-01-01,0,2,2,1,2,2,5,1" gives two shifts, color 5 and shiftNumber 1.
        for (i in 2..list.lastIndex - 2 step 3) {
            shifts.add(Shift(list[i].toInt(), list[i + 1].toInt(), list[i + 2].toInt()))
        }
        this.color = list[list.lastIndex - 1].toInt()
        this.shiftNumber = list[list.lastIndex].toInt()
        // This is the largest shift name plus one, and it throws if no triple was parsed.
        amountOfShifts = shifts.map { it.name }.sortedDescending()[0] + 1
        fillZeroesShifts()
    }

    private fun fillZeroesShifts() {
        while (shifts.size < 3) {
            shifts.add(Shift(0, 0, 0))
        }
    }

    /**
     * Padding shifts add zero to the sum, so the example above gives 8.
     */
    fun shiftDaysSum(): Int {
        return shifts.sumOf { it.getDaysInRow() }
    }

    override fun toString(): String {
        return "areWeekendsFree: $areWeekendsFree firstPickedDay: $firstPickedDay shiftNumber: $shiftNumber amountOfShifts: $amountOfShifts shifts $shifts"
    }
}
