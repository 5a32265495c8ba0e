/*
 * Names which of three shifts, or none, a shift pattern puts on a given day. getShiftName measures
 * the distance from the pattern's first picked day, removes two days per weekend when weekends are
 * free, reduces the result modulo the pattern's total shift days, and matches the remainder
 * against each shift's range, reading forward after the first day and backward before it.
 */
package pl.welrerex.calendar.utils.backgroundutils;

import hirondelle.date4j.DateTime;

import pl.welrerex.calendar.utils.Shift;
import pl.welrerex.calendar.utils.ShiftStringManager;

public enum ShiftName {
    
    FIRST_SHIFT("I"),
    SECOND_SHIFT("II"),
    THIRD_SHIFT("III"),
    NO_SHIFT("");
    
    private final String text;

    ShiftName(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }
    
    @Override
    public String toString() {
        // The ordinal is prefixed, so SECOND_SHIFT prints as "1: II".
        return ordinal() + ": " + text;
    }
    
    public static ShiftName getShiftName(DateTime day, ShiftStringManager pattern) {
        
        // first day of the shift cycle
        DateTime firstDay = pattern.getFirstPickedDay();
        
        // days between the day passed as the argument and the day of the first shift
        int dofS1 = day.numDaysFrom(firstDay);
        
        // dofS1 is positive only when day lies before the first picked day; zero counts as on or
        // after it.
        boolean beforeFirstDay = true;
        if (dofS1 <= 0) {
            beforeFirstDay = false;
        }
        
        int modDays = ShiftName.getModuloDays(pattern, dofS1);
        
        // The pattern must hold at least three shifts, and each getName() must lie from 0 to 3, or
        // values()[...] throws ArrayIndexOutOfBoundsException.
        Shift shift1 = pattern.getShifts().get(0);
        Shift shift2 = pattern.getShifts().get(1);
        Shift shift3 = pattern.getShifts().get(2);
        
        if (!beforeFirstDay) {
            // Forward, shift1 covers remainders from 0 up to its length, and shift2 starts at
            // shift1's days in row.
            if (modDays >= 0 && modDays < shift1.getLength()) {
                return values()[shift1.getName()];
            } else if (modDays >= shift1.getDaysInRow() && modDays < shift1.getDaysInRow() + shift2.getLength()) {
                return values()[shift2.getName()];
            } else if (modDays >= shift1.getDaysInRow() + shift2.getDaysInRow() && modDays < shift1.getDaysInRow() + shift2.getDaysInRow() + shift3.getLength()) {
                return values()[shift3.getName()];
            }
            
        } else {
            // Backward, the cycle is read from its end, so shift1 sits at the top, and remainder 0
            // also maps to it.
            if ((modDays > pattern.shiftDaysSum() - shift1.getLength() && modDays <= pattern.shiftDaysSum()) || modDays == 0) {
                return values()[shift1.getName()];
            } else if (modDays > shift3.getDaysInRow() + shift2.getFreeDaysAfter() && modDays <= shift3.getDaysInRow() + shift2.getDaysInRow()) {
                return values()[shift2.getName()];
            } else if (modDays <= shift3.getDaysInRow() && modDays > shift3.getFreeDaysAfter()) {
                return values()[shift3.getName()];
            }
        }
        
        return NO_SHIFT;
    }
    
    /**
     * Returns the number of days passed (counting weekends) after subtracting the
     * amount of weekends in terms of modulo sum of shifts days
     */
    private static int getModuloDays(ShiftStringManager pattern, int dofS1) {
        int absDays = Math.abs(dofS1);
        return (absDays - ShiftName.getWeekendsAmount(pattern, absDays, dofS1 > 0) * 2) % pattern.shiftDaysSum(); 
    }
    
    /**
     * Returns the number of weekends which occurred between
     * S1 and desired day
     * @return the number of weekends
     */
    private static int getWeekendsAmount(ShiftStringManager pattern, int dofS1, boolean beforeFirstDay) {
        
        int andDay = -1;
        
        // getWeekDay runs from 1 for Sunday to 7 for Saturday; a Monday start and 10 days after it
        // give (10 + 2 - 2) / 7 = 1 weekend, so getModuloDays uses (10 - 2) % sum.
        if (pattern.getAreWeekendsFree()) {
            dofS1 = Math.abs(dofS1);
            if (beforeFirstDay) {
                andDay = dofS1 + 7 - pattern.getFirstPickedDay().getWeekDay();
            } else {
                andDay = dofS1 + pattern.getFirstPickedDay().getWeekDay();
            }
            andDay -= 2;
            return andDay / 7;
        } else {
            return 0;
        }
    }
}
