/*
 * Shift time of day with integer codes; fromValue maps 0 and 1 back to their constants and every
 * other value, -1 included, to NOT_SET.
 */
package pl.welrerex.calendar;

public enum ShiftTime {

    NOT_SET(-1),
    MORNING(0),
    EVENING(1);

    int value;

    ShiftTime(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ShiftTime fromValue(int value) {
        if (value == MORNING.value) return MORNING;
        if (value == EVENING.value) return EVENING;
        return NOT_SET;
    }
}
