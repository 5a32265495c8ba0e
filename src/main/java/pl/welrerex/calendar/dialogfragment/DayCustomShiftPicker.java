/*
 * Shows a dialog for one long-pressed date with a multi-choice list of three items: morning shift,
 * evening shift and clear day. When the dialog is built, the date's stored actions are read, and
 * each matching row is checked and its stored entry deleted. Each tap rebuilds selectedShifts from
 * the list's checked positions, then validateCheckboxes keeps the clear-day item exclusive with
 * the two shift items. The save button maps each selected label to an action through the shifts
 * map and applies it with addOrDeleteDayAction, then redraws the calendar and the widget. Every
 * added action, and every deleted SLUZBA action, reschedules the next alarm.
 */
package pl.welrerex.calendar.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.alarm.AlarmController;
import pl.welrerex.calendar.base.BaseDialogFragment;
import pl.welrerex.calendar.database.DatabaseHelper;
import pl.welrerex.calendar.model.DayAction;
import pl.welrerex.calendar.model.ShiftSystem;

/**
 * Takes its collaborators and the target date through the constructor and keeps them only in
 * fields; nothing is put into the fragment arguments.
 */
public class DayCustomShiftPicker extends BaseDialogFragment {
    CalendarCustomFragment caldroidFragment;
    AlarmController alarmController;
    FragmentActivity activity;
    ShiftSystem shiftSystem;
    ListView shiftMenu;

    DateTime dateLongPressed;

    HashSet<String> selectedShifts;
    boolean showErrorToast = false;
    /**
     * Set when the previous validation kept the shift items, so a later clear-day check wins over
     * them.
     */
    boolean clearShiftSelections = false;
    /**
     * Set when the previous validation kept the clear-day item, so a later shift check wins over
     * it.
     */
    boolean clearCleanCheckbox = false;
    List<String> previouslySelectedShifts;
    /**
     * The adapter holds only three rows (positions 0 to 2), so with this list every row is
     * enabled.
     */
    List<Integer> enabledPositions = Arrays.asList(0, 1, 2, 3);
    /**
     * Holds every DayAction.Action constant, which makes it a kept list that spares all actions in
     * deleteDayActions.
     */
    List<DayAction.Action> availableActions = Arrays.asList(DayAction.Action.values());

    /**
     * Read from the ListView on each tap; it can hold entries with a false value for rows that
     * were unchecked.
     */
    SparseBooleanArray checkedPositions;

    /**
     * Maps each list label to its action; a label missing here makes get return null in the save
     * handler.
     */
    private Map<String, DayAction.Action> shifts = new TreeMap<String, DayAction.Action>(){{
        put("Zmiana poranna", DayAction.Action.SHIFT_1);
        put("Zmiana wieczorna", DayAction.Action.SHIFT_2);
        put("Wyczyść dzień", DayAction.Action.NO_SHIFT);
    }};

    public DayCustomShiftPicker(CalendarCustomFragment caldroidFragment, AlarmController alarmController, FragmentActivity activity, ShiftSystem shiftSystem, DateTime dateLongPressed) {
        this.caldroidFragment = caldroidFragment;
        this.alarmController = alarmController;
        this.activity = activity;
        this.shiftSystem = shiftSystem;
        this.dateLongPressed = dateLongPressed;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This local list shadows the shifts field inside this method; its order fixes positions
        // 0, 1 and 2 used by setItemChecked and shifts.get(index) below.
        final List<String> shifts = Arrays.asList("Zmiana poranna", "Zmiana wieczorna", "Wyczyść dzień");
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.day_custom_shift_picker_layout, null);

        shiftMenu = dialogView.findViewById(R.id.shiftMenu);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice,
            android.R.id.text1, shifts){
            public boolean isEnabled(int position){

                if(enabledPositions!=null && enabledPositions.contains(position)){
                    return true;
                }
                return false;
            }
        };

        shiftMenu.setAdapter(arrayAdapter);
        shiftMenu.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        List<DayAction.Action> actions = DatabaseHelper.getDayActionDAO().getDayActionsForDate(dateLongPressed, shiftSystem);

        previouslySelectedShifts = new ArrayList<>();
        // Only SHIFT_1, SHIFT_2 and NO_SHIFT are matched; any other stored action, such as SLUZBA,
        // is neither shown nor deleted here.
        for(DayAction.Action action: actions) {
            if(action == DayAction.Action.SHIFT_1) {
                shiftMenu.setItemChecked(0, true);
                deleteDayAction(dateLongPressed, action);
                previouslySelectedShifts.add(shifts.get(0));
            }
            if(action == DayAction.Action.SHIFT_2) {
                shiftMenu.setItemChecked(1, true);
                deleteDayAction(dateLongPressed, action);
                previouslySelectedShifts.add(shifts.get(1));
            }
            if(action == DayAction.Action.NO_SHIFT) {
                shiftMenu.setItemChecked(2, true);
                deleteDayAction(dateLongPressed, action);
                previouslySelectedShifts.add(shifts.get(2));
            }
        }

        selectedShifts = new HashSet<>();
        selectedShifts.addAll(previouslySelectedShifts);

        // A date that had both a shift and the clear-day action stored starts with both flags
        // false, so the clear-day item is kept and the shift rows are unchecked.
        validateCheckboxes();

        shiftMenu.setOnItemClickListener((adapterView, view, position, id) -> {
            showErrorToast = false;

            selectedShifts = new HashSet<>();
            checkedPositions = shiftMenu.getCheckedItemPositions();

            // Only entries whose value is true count as selected; keyAt gives the list position,
            // which indexes the local label list.
            for (int j = 0; j < checkedPositions.size(); j++) {
                if(checkedPositions.valueAt(j)) {
                    String selectedShift = shifts.get(checkedPositions.keyAt(j));
                    selectedShifts.add(selectedShift);
                }
            }

            // Example: clear-day kept earlier (clearCleanCheckbox true), then morning is checked;
            // the selection {Zmiana poranna, Wyczyść dzień} fails the first branch and enters the
            // second, so row 2 is unchecked and the flags flip.
            validateCheckboxes();
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(dialogView);
        builder.setCancelable(false);
        builder.setPositiveButton("Zapisz", (dialog, which) -> {
            // With nothing selected, no action is written, but the calendar is still refreshed.
            if(selectedShifts.size() > 0) {
                for(String selectedShift: selectedShifts) {
                    // this.shifts is the label-to-action map; a bare shifts here would refer to
                    // the local label list.
                    DayAction.Action action = this.shifts.get(selectedShift);

                    if(action==DayAction.Action.NO_SHIFT) {
                        addOrDeleteDayAction(action, availableActions);
                    } else {
                        // The copy already holds every constant, so in both branches
                        // deleteDayActions spares all actions and only the toggle of this one
                        // action takes effect.
                        List<DayAction.Action> keptActions = new ArrayList<>(availableActions);
                        keptActions.add(DayAction.Action.SHIFT_1);
                        keptActions.add(DayAction.Action.SHIFT_2);

                        addOrDeleteDayAction(action, keptActions);
                    }
                }
            }
            refreshCalendar();
        });

        return builder.create();
    }

    private void refreshCalendar() {
        this.caldroidFragment.refreshView();
        ShiftCalendarApplication.updateWidget();
    }

    /**
     * Toggles one action: an existing entry is removed; otherwise every action not in
     * keptActions is removed first, then this one is added.
     */
    private void addOrDeleteDayAction(DayAction.Action action, List<DayAction.Action> keptActions) {
        // The existence check is a database query for this date, action and shift system.
        boolean exists = checkIfDayActionExists(dateLongPressed, action);

        if(exists) {
            deleteDayAction(dateLongPressed, action);
        } else {
            deleteDayActions(dateLongPressed, keptActions);
            addDayAction(dateLongPressed, action);
        }
    }

    private boolean checkIfDayActionExists(DateTime dateLongPressed, DayAction.Action action) {
        return DatabaseHelper.getDayActionDAO().checkIfDayActionExists(dateLongPressed, action, shiftSystem);
    }

    private void deleteDayAction(DateTime dateLongPressed, DayAction.Action action) {
        DatabaseHelper.getDayActionDAO().deleteDayAction(dateLongPressed, action, shiftSystem);

        // Only removing a SLUZBA action reschedules the alarm; removing a shift does not.
        if (action == DayAction.Action.SLUZBA) {
            Log.d("POWIADOMIENIA_BUG", "DayCustomShiftPicker.deleteDayAction");
            alarmController.setupNextAlarm();
        }
    }

    private void deleteDayActions(DateTime dateLongPressed, List<DayAction.Action> keptActions) {
        // Walks every enum constant and deletes those absent from keptActions; contains uses
        // equality, so duplicates in the list change nothing.
        for (DayAction.Action action: DayAction.Action.values()) {
            if(!keptActions.contains(action)) {
                deleteDayAction(dateLongPressed, action);
            }
        }
    }

    private void addDayAction(DateTime dateLongPressed, DayAction.Action action) {
        DatabaseHelper.getDayActionDAO().getDayActionsForDate(this.dateLongPressed, shiftSystem);

        // A null date or action creates nothing and only shows a toast.
        if (dateLongPressed != null && action != null) {
            DatabaseHelper.getDayActionDAO().create(new DayAction(dateLongPressed, action, shiftSystem));
        } else {
            Toast.makeText(activity, "Błąd w dodawaniu alarmu", Toast.LENGTH_SHORT).show();
        }

        Log.d("POWIADOMIENIA_BUG", "DayCustomShiftPicker.addDayAction");
        // Runs after every call, including the one that only showed the error toast.
        alarmController.setupNextAlarm();
    }

    /**
     * The flags record which group the previous call kept. When both groups are selected, that
     * group is cleared and the other wins; with both flags false, the clear-day item wins. With
     * nothing selected, both flags are reset, so a lone item checked next is kept.
     */
    private void validateCheckboxes() {
        // Example: morning kept earlier (clearShiftSelections true), then clear-day is checked;
        // the selection {Zmiana poranna, Wyczyść dzień} enters here, rows 0 and 1 are unchecked
        // and the flags flip.
        if(selectedShifts.contains("Wyczyść dzień") && (clearShiftSelections || (!clearCleanCheckbox && !clearShiftSelections))) { // clear-day item selected: uncheck the shift items
            shiftMenu.setItemChecked(0, false);
            shiftMenu.setItemChecked(1, false);
            selectedShifts.remove("Zmiana poranna");
            selectedShifts.remove("Zmiana wieczorna");

            clearCleanCheckbox = true;
            clearShiftSelections = false;
        } 
        else if(selectedShifts.size() > 0 && (clearCleanCheckbox || (!clearCleanCheckbox && !clearShiftSelections))) { // shift item selected: uncheck the clear-day item
            shiftMenu.setItemChecked(2, false);
            selectedShifts.remove("Wyczyść dzień");

            clearCleanCheckbox = false;
            clearShiftSelections = true;
        } else if (selectedShifts.isEmpty()) {
            clearCleanCheckbox = false;
            clearShiftSelections = false;
        }
    }
}
