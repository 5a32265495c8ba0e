/*
 * Drives a chain of dialogs that lets the user pick a shift system and build custom shift
 * patterns, and also offers a few prison-variant pickers. Every answer is stored in the default
 * SharedPreferences. One shared instance, obtained through getInstance, holds the record being
 * built and the per-record selection state. The static status, brigades and dates fields carry
 * flow state from one call to the next. Choosing a custom system walks through shift length, weeks
 * off and a start date on the calendar. selectShift, given that start date, then chains the
 * duration, free-days, next-shift, color and number dialogs, and appends each finished record to
 * PREF_DAYS or PREF_BRIGADES_DAYS.
 */
package pl.welrerex.calendar.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import hirondelle.date4j.DateTime;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import pl.welrerex.calendar.CalendarFragment;
import pl.welrerex.calendar.R;
import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.ShiftTime;
import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.event.RefreshCalendarEvent;
import pl.welrerex.calendar.event.RxBus;
import pl.welrerex.calendar.model.ShiftSystem;

public class UserShiftCreator {

    /**
     * Status is DATE while the user is sent to the calendar to pick a start day, and goes back to
     * OK once a pattern is saved. Brigades is CHOOSING while the brigades flow runs, which
     * switches the preference keys and limits that later steps use.
     */
    public enum Status {OK, SHOW_DIALOG, DATE}
    public enum Brigades {NO, CHOOSING}
    public static final String PREF_INFO = "userShift.showInfo";
    public static final String PREF_CHANGE_DURATION = "brigades.length";
    public static final String PREF_WEEK_OFF = "userShift.weeksOff";
    public static final String PREF_BRIGADES_WEEK_OFF = "userShift.brigades.weeksOff";
    public static final String PREF_USER_CHANGE = "userShift.change";
    public static final String PREF_DAYS = "userShift.days";
    public static final String PREF_BRIGADES_DAYS = "userShift.brigades.days";
    public static final String PREFS_CHOICE_MODE = "userShift.choiceMode";
    public static final String PREFS_SHIFT_TIME = "userShift.hoursPerShift";
    public static final String PREFS_PRISON_SERVICE_SHIFT_TIME = "userShift.prisonService.minutesPerShift";
    /**
     * Shared by all instances. getInstance allocates three slots when it is null, and both
     * nextDateQuestion and clearTmpShift set it back to null, so the next getInstance starts with
     * an empty array.
     */
    public static DateTime[] dates;
    public static Status status = Status.OK;
    /**
     * Static rather than per-instance, so the flag survives clearTmpShift dropping the instance.
     * It is reset to NO when the user keeps the saved pattern or declines another record.
     */
    public static Brigades brigades = Brigades.NO;
    /**
     * Comma-separated record under construction. It holds the weeks-off flag and the start date,
     * then the type index, duration and free days of each shift, then the color and number, and
     * ends with a semicolon. Example for a 24-hour shift: "true,<begin>,0,3,2,<color>,1;".
     */
    private String creatingShift;

    /**
     * Which of the three shift types, indexed by ShiftType.index, are already used or not offered
     * in the current record. askForShift lists only the entries that are still false.
     */
    private boolean[] shiftsSelected;
    private Context context;
    /**
     * Count of shifts added to the current record. The first pick in selectShift sets it to 1 and
     * askForShift raises it, so selectChangeDuration can tell the first shift from later ones.
     */
    private int kolejZmiany;
    /**
     * Default preferences of the current context; getInstance replaces it together with context.
     */
    private SharedPreferences prefs;
    private RxBus rxBus;

    private static UserShiftCreator instance;

    /**
     * Lazily creates the single instance. rxBus is taken only on creation, so later calls with
     * another bus keep the first one until clearTmpShift drops the instance.
     */
    public static UserShiftCreator getInstance(Context context, RxBus rxBus) {
        if (instance == null) {
            instance = new UserShiftCreator(rxBus);
        }
        if (dates == null) {
            dates = new DateTime[3];
        }
        // This is a reference comparison: prefs is re-read only when a different Context object is
        // passed, which keeps context and prefs in step.
        if (instance.context != context) {
            instance.context = context;
            instance.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return instance;
    }

    /**
     * Resets the static status to OK, so a fresh instance never starts in DATE mode.
     */
    private UserShiftCreator(RxBus rxBus) {
        this.rxBus = rxBus;
        creatingShift = "";
        UserShiftCreator.status = Status.OK;
    }

    /**
     * Ends a creation flow. Setting instance to null makes the next getInstance build a new object
     * with an empty creatingShift and status OK.
     */
    private void clearTmpShift() {
        dates = null;
        instance = null;
        UserShiftCreator.brigades = Brigades.NO;
    }

    public static ShiftSystem getShiftSystem(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return getShiftSystem(prefs);
    }

    /**
     * Reads the same key the shift selection dialog writes, passing an empty string when no system
     * has been chosen yet.
     */
    public static ShiftSystem getShiftSystem(SharedPreferences prefs) {
        String shiftSystem = prefs.getString("pref.shift.system", "");
        return ShiftSystem.getShiftSystemForValue(shiftSystem);
    }

    /**
     * Pre-checks the stored system when one is saved; the listener that handles the click depends
     * on the app variant.
     */
    public void createShiftSelectionDialog() {
        String message = context.getResources().getString(R.string.select_shift_system);
        createAndShowSelectionDialog(message,
                android.R.layout.simple_list_item_single_choice, R.array.shift_systems,
                R.array.shift_systems_values, "pref.shift.system", ListenerType.SHIFT);
    }

    public void createNoteSizeSelectionDialog() {
        String message = context.getResources().getString(R.string.select_note_size);
        createAndShowSelectionDialog(message,
                android.R.layout.simple_list_item_single_choice, R.array.note_font_options,
                R.array.note_font_size_values, "pref.note.font.size", ListenerType.NOTE);
    }

    /**
     * Builds a list dialog from two parallel resource arrays. displayedOptions is what the user
     * sees, and the entry of optionValues at the same position is what the listeners store, so
     * both arrays must have the same order and length.
     */
    public void createAndShowSelectionDialog(String dialogTitle, int dialogLayout, int displayedOptions,
                                             int optionValues, String preferencesKey, ListenerType listenerType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(dialogTitle);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, dialogLayout);
        arrayAdapter.addAll(context.getResources().getStringArray(displayedOptions));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        String[] values = context.getResources().getStringArray(optionValues);

        // With no stored value, or one that is not in the list, the list is plain. Otherwise
        // setSingleChoiceItems pre-checks the stored option. In both cases the listener receives
        // the clicked position.
        int selectedIndex = getSelectedIndex(values, preferencesKey);
        if (selectedIndex == -1) {
            builder.setAdapter(arrayAdapter, getListener(listenerType, values));
        } else {
            builder.setSingleChoiceItems(arrayAdapter, selectedIndex, getListener(listenerType, values));
        }

        builder.show();
    }

    /**
     * Returns the position of the stored value in values. It returns -1 when the key is unset or
     * empty or matches no entry, and for duplicate entries only the first match counts.
     */
    private int getSelectedIndex(String[] values, String preferencesKey) {
        int selectedIndex = -1;
        String selectedValue = prefs.getString(preferencesKey, "");
        if (!selectedValue.equals("")) {
            selectedIndex = -1;
            for (int i = 0; i < values.length; i++) {
                if (selectedValue.equals(values[i])) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        return selectedIndex;
    }

    /**
     * Picks the listener by build variant, since the three listeners expect the custom and
     * brigades entries at different list positions.
     */
    private DialogInterface.OnClickListener getShiftSelectionListener(String[] values) {
        AppVariant variant = AppVariantProviderKt.getVariant();
        if (variant == AppVariant.PGE_APP) {
            return getPgeShiftSelectionListener(values);
        } else if (variant == AppVariant.PRISON_APP) {
            return getPrisonAppShiftSelectionListener(values);
        } else {
            return getBaseShiftSelectionListener(values);
        }
    }

    /**
     * Stores the chosen font value under the same key that createNoteSizeSelectionDialog reads to
     * pre-check an option.
     */
    private DialogInterface.OnClickListener getNoteFontSelectionListener(String[] values) {
        return (dialog, which) -> {
            prefs.edit().putString("pref.note.font.size", values[which]).apply();
            dialog.dismiss();
        };
    }

    /**
     * Always saves the clicked value first. Position 4 starts the custom flow and position 3 the
     * brigades flow; any other position just saves and closes. Each flow goes to addOrModify when
     * patterns are already stored under its key, and otherwise straight to its first question.
     */
    private DialogInterface.OnClickListener getBaseShiftSelectionListener(String[] values) {
        return (dialog, which) -> {
            prefs.edit().putString("pref.shift.system", values[which]).apply();
            if(which == 4){
                String daysSharedPrefsValue = prefs.getString(UserShiftCreator.PREF_DAYS, "");
                if (!daysSharedPrefsValue.isEmpty()) {
                    addOrModify();
                } else {
                    selectShiftLength();
                }
            }else if(which == 3){
                // Set before any follow-up dialog opens, because every later step picks its keys
                // and limits from this flag.
                UserShiftCreator.brigades = UserShiftCreator.Brigades.CHOOSING;
                String daysSharedPrefsValue = prefs.getString(UserShiftCreator.PREF_BRIGADES_DAYS, "");
                if (!daysSharedPrefsValue.isEmpty()) {
                    addOrModify();
                } else {
                    selectIfWeeksOff(context);
                }
            }
            dialog.dismiss();
        };
    }

    /**
     * Every choice also resets the stored prison shift time to NOT_SET and the calculation date to
     * 0. Only position 3 starts the custom flow; this variant has no brigades branch.
     */
    private DialogInterface.OnClickListener getPrisonAppShiftSelectionListener(String[] values) {
        return (dialog, which) -> {
            prefs.edit().putString("pref.shift.system", values[which]).apply();
            prefs.edit().putInt("prison_service_shift_time_arg", ShiftTime.NOT_SET.getValue()).apply();
            prefs.edit().putLong("prison_service_calculation_date_arg", 0).apply();

            if (which == 3) {
                String daysSharedPrefsValue = prefs.getString(UserShiftCreator.PREF_DAYS, "");
                if (!daysSharedPrefsValue.isEmpty()) {
                    addOrModify();
                } else {
                    selectShiftLength();
                }
            }
            dialog.dismiss();
        };
    }

    /**
     * Same scheme as the base listener, with the positions moved: 2 opens the custom flow and 1
     * the brigades flow.
     */
    private DialogInterface.OnClickListener getPgeShiftSelectionListener(String[] values) {
        return (dialog, which) -> {
            prefs.edit().putString("pref.shift.system", values[which]).apply();
            if (which == 2) {
                String daysSharedPrefsValue = prefs.getString(UserShiftCreator.PREF_DAYS, "");
                if (!daysSharedPrefsValue.isEmpty()) {
                    addOrModify();
                } else {
                    selectShiftLength();
                }
            } else if (which == 1) {
                UserShiftCreator.brigades = UserShiftCreator.Brigades.CHOOSING;
                String daysSharedPrefsValue = prefs.getString(UserShiftCreator.PREF_BRIGADES_DAYS, "");
                if (!daysSharedPrefsValue.isEmpty()) {
                    addOrModify();
                } else {
                    selectIfWeeksOff(context);
                }
            }
            dialog.dismiss();
        };
    }

    /**
     * Returns null for an unmatched type, which leaves the dialog without a click listener.
     */
    public DialogInterface.OnClickListener getListener(ListenerType listenerType, String[] values) {
        switch (listenerType) {
            case SHIFT:
                return getShiftSelectionListener(values);
            case NOTE:
                return getNoteFontSelectionListener(values);
            default:
                return null;
        }
    }

    /**
     * Not cancelable, so the flow cannot stop between steps. The chosen position maps through
     * shift_systems_lengths_values to a number of hours stored under PREFS_SHIFT_TIME. selectShift
     * later reads it to decide how many shift types to offer.
     */
    private void selectShiftLength() {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(context.getResources().getString(R.string.choseShiftLength)).setCancelable(false);
        ArrayAdapter<String> arrAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice);
        arrAdapter.addAll(context.getResources().getStringArray(R.array.shift_systems_lengths));
        b.setAdapter(arrAdapter, (dialog, which) -> {
            String[] arr = context.getResources().getStringArray(R.array.shift_systems_lengths_values);
            prefs.edit().putInt(UserShiftCreator.PREFS_SHIFT_TIME, Integer.parseInt(arr[which])).apply();
            selectIfWeeksOff(context);
        });
        b.show();
    }

    /**
     * Shown when patterns already exist. Positions 0, 1 and 2 of this list are the keep,
     * start-over and add choices that handleSystemChoice reads, so their order must not change.
     */
    private void addOrModify() {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(context.getString(R.string.shiftExist));
        b.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        ArrayAdapter<String> arrAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice);
        arrAdapter.add(context.getString(R.string.shiftExist_select));
        arrAdapter.add(context.getString(R.string.shiftExist_new));
        arrAdapter.add(context.getString(R.string.shiftExist_add));
        b.setAdapter(arrAdapter, (dialog, which) -> handleSystemChoice(which));
        b.show();
    }

    /**
     * Reads the brigades flag once, so every branch writes to the keys of the flow in progress.
     */
    private void handleSystemChoice(int which) {
        boolean isBrigades = UserShiftCreator.brigades == UserShiftCreator.Brigades.CHOOSING;
        // Start over: deletes the stored database data and the pattern string, and resets
        // PREF_USER_CHANGE to 0. The brigades flow skips the shift-length question because
        // selectShift always uses 8 hours for it.
        if (which == 1) {
            if (isBrigades) {
                DatabaseHelper.deleteBrigadesData();
                prefs.edit().putInt(UserShiftCreator.PREF_USER_CHANGE, 0).putString(UserShiftCreator.PREF_BRIGADES_DAYS, "").apply();
                selectIfWeeksOff(context);
            } else {
                DatabaseHelper.deleteUserShiftData();
                prefs.edit().putInt(UserShiftCreator.PREF_USER_CHANGE, 0).putString(UserShiftCreator.PREF_DAYS, "").apply();
                selectShiftLength();
            }
        } else if (which == 0) {
            // Keeping the saved pattern ends the flow, so the brigades flag is dropped here.
            UserShiftCreator.brigades = UserShiftCreator.Brigades.NO;
            // Writes the system key explicitly, since the listener stored the raw list value
            // before this dialog opened.
            if (isBrigades) {
                prefs.edit().putString("pref.shift.system", ShiftSystem.BRIGADES.getValue()).apply();
            } else {
                prefs.edit().putString("pref.shift.system", ShiftSystem.USER_DEFINED.getValue()).apply();
            }
        } else {
            // Add: raises PREF_USER_CHANGE by one before collecting another record, which is later
            // appended after the stored ones.
            if (isBrigades) {
                int pref = prefs.getInt(UserShiftCreator.PREF_USER_CHANGE, 0);
                prefs.edit().putInt(UserShiftCreator.PREF_USER_CHANGE, pref + 1).apply();
            } else {
                int pref = prefs.getInt(UserShiftCreator.PREF_USER_CHANGE, 0);
                prefs.edit().putInt(UserShiftCreator.PREF_USER_CHANGE, pref + 1).apply();
            }
            selectIfWeeksOff(context);
        }
    }

    /**
     * The first option stores true and the second false, under the brigades or the custom
     * weeks-off key. selectShift later puts this flag first in the record.
     */
    private void selectIfWeeksOff(Context context) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(context.getResources().getString(R.string.choseWeeksOff)).setCancelable(false);
        ArrayAdapter<String> arrAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice);
        arrAdapter.add("Tak");
        arrAdapter.add("Nie");
        b.setAdapter(arrAdapter, (dialog, which) -> {
            if (UserShiftCreator.brigades == UserShiftCreator.Brigades.CHOOSING) {
                prefs.edit().putBoolean(UserShiftCreator.PREF_BRIGADES_WEEK_OFF, which == 0).apply();
            } else {
                prefs.edit().putBoolean(UserShiftCreator.PREF_WEEK_OFF, which == 0).apply();
            }
            selectDate();
        });
        b.show();
    }

    /**
     * Sets status to DATE before showing the message. OK replaces R.id.main_container with a new
     * CalendarFragment, so context must be an AppCompatActivity or the cast throws
     * ClassCastException.
     */
    private void selectDate() {
        UserShiftCreator.status = UserShiftCreator.Status.DATE;
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        if (UserShiftCreator.brigades == UserShiftCreator.Brigades.NO) {
            b.setMessage(context.getResources().getString(R.string.selectDateMessage));
        } else {
            b.setMessage(context.getResources().getString(R.string.selectDay));
        }
        b.setPositiveButton(R.string.ok, (dialog, which) -> {
            FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, new CalendarFragment()).commit();//go to calendar
        });
        b.show();
    }

    /**
     * Starts a record for the start date in begin, which must be a string that date4j can parse.
     * Weeks off defaults to true and custom shifts default to 24 hours; brigades always use 8.
     */
    public void selectShift(Context context, String begin, CalendarFragment fragment) {
        DateTime startDate = new DateTime(begin);
        // Starts with the second and third types marked as used; the branches below clear the
        // flags of the types they offer.
        shiftsSelected = new boolean[]{false, true, true};
        int hoursPerShift;

        if (UserShiftCreator.brigades == UserShiftCreator.Brigades.NO) {
            creatingShift = prefs.getBoolean(UserShiftCreator.PREF_WEEK_OFF, true) + "," + begin;
            hoursPerShift = prefs.getInt(UserShiftCreator.PREFS_SHIFT_TIME, 24);
        } else {
            creatingShift = prefs.getBoolean(UserShiftCreator.PREF_BRIGADES_WEEK_OFF, true) + "," + begin;
            hoursPerShift = 8;
        }

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(context.getResources().getString(R.string.chooseDateChange)).setCancelable(false);
        ArrayAdapter<ShiftType> arrAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice);

        // A 24-hour shift has only one type. All flags end up true, index 0 is appended without
        // asking, and the chain jumps straight to the duration question.
        if (hoursPerShift == 24) {
            shiftsSelected[0] = true;
            creatingShift += ",0";
            selectChangeDuration(context);
            CalendarCellViewManager.getInstance().repaintCell(startDate);
            fragment.refreshCalendar();
            return;
        } else {
            // Example: 12 hours offers SHIFT_I and SHIFT_II and leaves the flags at
            // {false,false,true}. 8 hours offers all three types with every flag false.
            arrAdapter.add(ShiftType.SHIFT_I);
            if (hoursPerShift < 24) {
                arrAdapter.add(ShiftType.SHIFT_II);
                shiftsSelected[1] = false;
                if (hoursPerShift < 12) {
                    arrAdapter.add(ShiftType.SHIFT_III);
                    shiftsSelected[2] = false;
                }
            }
        }

        // which is the list position. It equals ShiftType.index here because the types are added
        // in index order starting at 0. The cell for startDate is repainted and the fragment
        // refreshed while the next dialog is open.
        b.setAdapter(arrAdapter, (dialog, which) -> {
            kolejZmiany = 1;
            creatingShift = creatingShift + "," + which;
            shiftsSelected[which] = true;
            selectChangeDuration(context);
            CalendarCellViewManager.getInstance().repaintCell(startDate);
            fragment.refreshCalendar();
        });
        b.show();
    }

    /**
     * Appends the length of the current shift. The picker appears for the first shift, and for
     * every shift outside the brigades flow. Later brigade shifts reuse PREF_CHANGE_DURATION,
     * which is 1 if it was never stored.
     */
    public void selectChangeDuration(Context context) {
        if (kolejZmiany <= 1 || UserShiftCreator.brigades != UserShiftCreator.Brigades.CHOOSING) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialoglayout = inflater.inflate(R.layout.dialog_change_duration, null);
            final NumberPicker numbPick = dialoglayout.findViewById(R.id.numberPicker);
            numbPick.setMinValue(1);
            numbPick.setMaxValue(99);
            new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.selectShiftDuration_title))
                    .setCancelable(false)
                    .setView(dialoglayout)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int dlugosc = numbPick.getValue();
                            creatingShift += "," + dlugosc;
                            // Only the first shift's length is saved, and that is the value later
                            // brigade shifts reuse.
                            if (kolejZmiany == 1) {
                                prefs.edit().putInt(UserShiftCreator.PREF_CHANGE_DURATION, dlugosc).apply();
                            }
                            selectFreeDaysAmount(context);
                        }
                    })
                    .show();
        } else {
            creatingShift += ("," + prefs.getInt(UserShiftCreator.PREF_CHANGE_DURATION, 1));
            selectFreeDaysAmount(context);
        }
    }

    /**
     * Appends the number of free days after the shift, from 0 to 99, then asks for the next shift.
     */
    public void selectFreeDaysAmount(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.number_picker, null);
        final NumberPicker numbPick = dialoglayout.findViewById(R.id.numberPicker);
        numbPick.setMinValue(0);
        numbPick.setMaxValue(99);
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.chooseFreeDays))
                .setCancelable(false)
                .setView(dialoglayout)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int dlugosc = numbPick.getValue();
                        creatingShift += "," + dlugosc;
                        askForShift(context);
                    }
                })
                .show();
    }

    /**
     * Offers only the types whose flags are still false. When exactly one remains, NO_MORE_SHIFTS
     * is added so the user can stop; with two left, one more shift must be picked. When none
     * remain, the chain goes straight to the color.
     */
    private void askForShift(Context context) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(context.getResources().getString(R.string.chooseNextDateChange)).setCancelable(false);
        ArrayAdapter<ShiftType> arrAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice);

        if (!shiftsSelected[0]) {
            arrAdapter.add(ShiftType.SHIFT_I);
        }
        if (!shiftsSelected[1]) {
            arrAdapter.add(ShiftType.SHIFT_II);
        }
        if (!shiftsSelected[2]) {
            arrAdapter.add(ShiftType.SHIFT_III);
        }
        // Example for 8 hours after picking SHIFT_I: SHIFT_II and SHIFT_III are listed with no
        // stop option. After one more pick, the last type appears together with NO_MORE_SHIFTS.
        if (arrAdapter.getCount() == 1) {
            arrAdapter.add(ShiftType.NO_MORE_SHIFTS);
        }

        if (arrAdapter.isEmpty()) {
            selectColorShift(context);
        } else {
            b.setAdapter(arrAdapter, (dialog, which) -> {
                kolejZmiany++;
                // The item is looked up by its position in this adapter, not by enum index,
                // because skipped types shift the positions.
                ShiftType shiftType = arrAdapter.getItem(which);
                if (shiftType != ShiftType.NO_MORE_SHIFTS) {
                    shiftsSelected[shiftType.index] = true;
                    creatingShift += "," + shiftType.index;
                    selectChangeDuration(context);
                } else {
                    selectColorShift(context);
                }
            });
            b.show();
        }
    }

    /**
     * Stores context on the instance so that selectShiftNumber and nextDateQuestion build their
     * dialogs on it. The picker opens on gray, and the chosen color int is appended; opaque colors
     * are negative ints because the alpha byte sets the sign bit.
     */
    public void selectColorShift(final Context context) {
        this.context = context;
        ColorPickerDialog colorDialog = new ColorPickerDialog(context, Color.GRAY);
        colorDialog.setCancelable(false);
        colorDialog.setOnColorChangedListener(color -> {
            creatingShift += "," + color;
            selectShiftNumber();
        });
        colorDialog.show();
    }

    /**
     * The number picker is capped at 6 in the brigades flow and at 99 otherwise.
     */
    private void selectShiftNumber() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.number_picker, null);
        final NumberPicker numbPick = dialoglayout.findViewById(R.id.numberPicker);
        numbPick.setMinValue(1);
        boolean isBrigadesLayout = UserShiftCreator.brigades == UserShiftCreator.Brigades.CHOOSING;
        if (isBrigadesLayout)
            numbPick.setMaxValue(6);
        else
            numbPick.setMaxValue(99);

        String text;
        if (isBrigadesLayout)
            text = context.getResources().getString(R.string.selectBrigadeNumber);
        else
            text = context.getResources().getString(R.string.selectShiftNumber);
        new AlertDialog.Builder(context)
                .setMessage(text)
                .setCancelable(false)
                .setView(dialoglayout)
                .setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
                    // The semicolon closes the record, so stored strings hold records back to
                    // back, like "rec1;rec2;". The record is appended to what is already stored,
                    // which is why the start-over branch clears the key first.
                    creatingShift += "," + numbPick.getValue() + ";";
                    UserShiftCreator.status = UserShiftCreator.Status.OK;
                    if (isBrigadesLayout) {
                        String storedPatterns = prefs.getString(UserShiftCreator.PREF_BRIGADES_DAYS, "") + creatingShift;
                        prefs.edit().putString(UserShiftCreator.PREF_BRIGADES_DAYS, storedPatterns)
                                .putString("pref.shift.system", ShiftSystem.BRIGADES.getValue()).apply();
                    } else {
                        String storedPatterns = prefs.getString(UserShiftCreator.PREF_DAYS, "") + creatingShift;
                        prefs.edit().putString(UserShiftCreator.PREF_DAYS, storedPatterns)
                                .putString("pref.shift.system", ShiftSystem.USER_DEFINED.getValue()).apply();
                    }
                    ShiftCalendarApplication.updateWidget();
                    nextDateQuestion();
                })
                .show();
    }

    /**
     * Yes raises PREF_USER_CHANGE, empties the record and dates, and restarts at the weeks-off
     * question. The brigades flag is kept, so the next record lands under the same key. No ends
     * the flow: clearTmpShift drops the instance, then all cells are repainted and a
     * RefreshCalendarEvent is sent.
     */
    private void nextDateQuestion() {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setMessage(context.getResources().getString(R.string.selectDateAgain)).setCancelable(false);
        b.setPositiveButton(context.getString(R.string.yes), (dialog, which) -> {
            int pref = prefs.getInt(UserShiftCreator.PREF_USER_CHANGE, 0);
            prefs.edit().putInt(UserShiftCreator.PREF_USER_CHANGE, pref + 1).apply();
            creatingShift = "";
            UserShiftCreator.dates = null;
            selectIfWeeksOff(context);
        });
        b.setNegativeButton("Nie", (dialog, which) -> {
            clearTmpShift();
            CalendarCellViewManager.getInstance().repaintAll();
            // rxBus is read from this object, which is still alive after clearTmpShift cleared the
            // static reference.
            rxBus.send(new RefreshCalendarEvent());
        }).show();
    }

    /**
     * Asks for the morning-shift day with a single OK button; with a null listener OK just closes
     * the dialog.
     */
    public void createDaySelectionDialogForPrisonApp(
            final DaySelectionPositiveButtonListener listener, final String shiftSystemLabel) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setMessage(context.getResources().getString(R.string.select_morning_shift_day));
        b.setPositiveButton(R.string.ok, (dialog, which) -> {
            if (listener != null) {
                // NOT_SET marks a day chosen without picking a shift time.
                listener.onDaySelected(ShiftTime.NOT_SET.getValue(), shiftSystemLabel);
            }
            dialog.dismiss();
        });
        b.setCancelable(false);
        b.show();
    }

    /**
     * First asks morning or evening by list position, then shows an information dialog. With a
     * null listener the second dialog is skipped.
     */
    public void createDayAndShiftSelectionDialogForPrisonApp(
            final DaySelectionPositiveButtonListener listener, final String shiftSystemLabel) {

        ArrayAdapter<String> arrAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice);
        String[] shiftTimeStrings = context.getResources().getStringArray(R.array.choose_shift_time);
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(context.getResources().getString(R.string.starting_work_morning_or_evenings));
        arrAdapter.addAll(shiftTimeStrings);

        b.setAdapter(arrAdapter, (dialog, which) -> {
            if (listener != null) {
                createDayPickerInformationDialogForPrisonApp(listener, shiftSystemLabel, which);
            }
            dialog.dismiss();
        });
        b.setCancelable(false);
        b.show();
    }

    /**
     * Callers reach it only with a non-null listener, so the listener is called without a check.
     */
    private void createDayPickerInformationDialogForPrisonApp(
            final DaySelectionPositiveButtonListener listener, final String shiftSystemLabel, final int shiftTime) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(context.getResources().getString(R.string.day_picker_information_dialog_text));
        b.setPositiveButton(R.string.ok, (dialog, which) -> {
            // shiftTime is the position in R.array.choose_shift_time.
            listener.onDaySelected(shiftTime, shiftSystemLabel);
            dialog.dismiss();
        });
        b.setCancelable(false);
        b.show();
    }

    /**
     * Edits a shift length held in minutes under PREFS_PRISON_SERVICE_SHIFT_TIME. An unset value
     * of 0 opens at 480 minutes, shown as 8 hours and 0 minutes. Example: a stored 450 shows 7
     * hours and 30 minutes. context must be an Activity for the inflater cast to work.
     */
    public void createShiftLengthSelectionPicker(final ShiftLengthSelectionListener listener) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(context.getResources().getString(R.string.choose_shift_length));
        b.setMessage(context.getResources().getString(R.string.choose_shift_length_message));

        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.shift_length_picker_layout, null);

        final NumberPicker hoursPicker = view.findViewById(R.id.shift_length_dialog_hours_picker);
        final NumberPicker minutesPicker = view.findViewById(R.id.shift_length_dialog_minutes_picker);
        int savedShiftLength = prefs.getInt(UserShiftCreator.PREFS_PRISON_SERVICE_SHIFT_TIME, 0);
        final int defaultShiftLength = savedShiftLength == 0 ? 60 * 8 : savedShiftLength;

        hoursPicker.setMinValue(0);
        hoursPicker.setMaxValue(24);
        hoursPicker.setValue(defaultShiftLength / 60);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setValue(defaultShiftLength % 60);
        b.setView(view);

        b.setPositiveButton(R.string.ok, (dialog, id) -> {
            int hours = hoursPicker.getValue();
            int minutes = minutesPicker.getValue();
            // Hours go up to 24, but only exactly 24:00 is accepted at that hour. For example,
            // 24:15 shows a toast, saves nothing and does not call the listener.
            if (hours == 24 && minutes > 0) {
                Toast.makeText(
                        context,
                        context.getString(R.string.shift_length_too_long),
                        Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // Example: 7 hours and 30 minutes stores 450; the highest accepted value is 1440.
            int newShiftLength = hours * 60 + minutes;
            prefs.edit().putInt(UserShiftCreator.PREFS_PRISON_SERVICE_SHIFT_TIME, newShiftLength).apply();
            if (listener != null) {
                listener.onShiftLengthSelected();
            }
            dialog.dismiss();
        });

        b.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());
        b.setCancelable(false);
        b.show();
    }

    /**
     * Labels for the list adapters. index is the slot in shiftsSelected and the value appended to
     * the record, and id is the string resource that toString shows. The label is read through the
     * application context, so the enum needs no Context of its own.
     */
    private enum ShiftType {
        SHIFT_I(0, R.string.shift_type_I),
        SHIFT_II(1, R.string.shift_type_II),
        SHIFT_III(2, R.string.shift_type_III),
        /**
         * Index 99 is never used as an array slot, because askForShift checks for this constant
         * first.
         */
        NO_MORE_SHIFTS(99, R.string.no_more_shifts);
        int id;
        int index;

        ShiftType(int index, int resource) {
            this.id = resource;
            this.index = index;
        }

        @Override
        public String toString() {
            return ShiftCalendarApplication.getInstance().getApplicationContext().getString(id);
        }
    }

    /**
     * Selects which listener getListener builds for createAndShowSelectionDialog.
     */
    private enum ListenerType {
        NOTE, SHIFT
    }

    /**
     * shiftTime is -1 from the day-only dialog, otherwise the position of the chosen shift time.
     */
    public interface DaySelectionPositiveButtonListener {
        void onDaySelected(int shiftTime, String shiftSystemLabel);
    }

    /**
     * Called only after the new length has been saved.
     */
    public interface ShiftLengthSelectionListener {
        void onShiftLengthSelected();
    }
}
