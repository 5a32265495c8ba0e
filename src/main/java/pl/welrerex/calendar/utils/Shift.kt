/*
 * Holds one shift's number, length and free days; getDaysInRow adds the last two.
 */
package pl.welrerex.calendar.utils

data class Shift(
    val name: Int,
    val length: Int,
    val freeDaysAfter: Int
) {
    fun getDaysInRow() = length + freeDaysAfter
}
