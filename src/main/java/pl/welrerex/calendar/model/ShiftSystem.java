package pl.welrerex.calendar.model;

/**
 * The shift systems the calendar can show. ORMLite stores the constants by name, and backups and
 * sync send name(), so a renamed constant leaves those rows unreadable. getValue() is the string
 * kept under "pref.shift.system"; the entries of R.array.shift_systems_values are these values.
 * WorkTimeProvider branches on ordinal(): 0 and 1 are the 24-hour systems, 2 the 12-hour one, 3 the
 * user-defined one and 4 a system without a cycle, so the order below must stay.
 */
public enum ShiftSystem {
    THREE_24H("THREE_24H"),
    FOUR_24H("FOUR_24H"),
    FOUR_12H("FOUR_12H"),
    USER_DEFINED("USER_DEFINED"),
    UNKNOWN("UNKNOWN"),
    BRIGADES("BRIGADES"),
    PS_FIVE_8H("PS_FIVE_8H", "SW "),
    PS_12H_36H_12H("PS_12H_36H_12H", "SW "),
    PS_12H_24H_48H("PS_12H_24H_48H", "SW "),
    PGE("PGE");

    private final String value;
    private final String label;

    ShiftSystem(String value) {
        this(value, null);
    }

    ShiftSystem(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    /**
     * The key of the user's saved patterns; only the user-defined and brigades systems have one.
     */
    public String getPreferenesPath() {
        switch (this) {
            case USER_DEFINED:
                return "userShift.days";
            case BRIGADES:
                return "userShift.brigades.days";
            default:
                return "";
        }
    }

    /**
     * Never null: "", "UNKNOWN", null and any value no constant has give UNKNOWN.
     */
    public static ShiftSystem getShiftSystemForValue(String value) {
        for (ShiftSystem shiftSystem : values()) {
            if (shiftSystem.value.equals(value)) {
                return shiftSystem;
            }
        }
        return UNKNOWN;
    }

    /**
     * The prison service systems answer "SW " (CalendarFragment passes this to the prison day
     * dialogs, and onDaySelected keeps the chosen shift time only for it); the others their name.
     */
    @Override
    public String toString() {
        return label != null ? label : name();
    }
}
