package pl.welrerex.calendar.dialogfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import java.lang.reflect.Field;
import java.util.Map;

import javax.inject.Inject;

import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.holidays.HolidaysProvider;
import pl.welrerex.calendar.utils.CalendarCellViewManager;
import pl.welrerex.calendar.utils.UserShiftCreator;

/**
 * The month grid of the calendar screen: Caldroid's month pages and navigation, with day cells
 * built and cached by CalendarCellViewManager. Taps, long presses and month changes reach the
 * CaldroidListener as in Caldroid; a tap on the month title calls its onMonthClick.
 */
public class CalendarCustomFragment extends CaldroidFragment {

    @Inject
    HolidaysProvider holidaysProvider;

    /**
     * Numbers the month pages of the current view, so each page has its own cells: a cell view
     * can sit in one grid only.
     */
    private int pageCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ShiftCalendarApplication) getActivity().getApplicationContext()).getAppComponent().inject(this);
    }

    /**
     * Weeks start on Monday.
     */
    @Override
    protected void retrieveInitialArgs() {
        super.retrieveInitialArgs();
        startDayOfWeek = MONDAY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageCount = 0;
        // Cached cells may still belong to the grids of an earlier view, so the cache starts anew.
        CalendarCellViewManager.getInstance(holidaysProvider).repaintAll();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getMonthTitleTextView().setOnClickListener(v -> {
            if (getCaldroidListener() != null) {
                getCaldroidListener().onMonthClick();
            }
        });
        return view;
    }

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new CellGridAdapter(getActivity(), month, year, getCaldroidData(), extraData, pageCount++);
    }

    /**
     * Caldroid's onDetach clears Fragment.mChildFragmentManager (a fix for the old support
     * library); AndroidX reads that field right after onDetach, so the manager is put back.
     */
    @Override
    public void onDetach() {
        try {
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            Object childFragmentManager = field.get(this);
            super.onDetach();
            field.set(this, childFragmentManager);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Serves the cells of one month page. The page keeps its number while Caldroid moves it to
     * other months.
     */
    private class CellGridAdapter extends CaldroidGridAdapter {

        private final int page;

        CellGridAdapter(Context context, int month, int year, Map<String, Object> caldroidData,
                        Map<String, Object> extraData, int page) {
            super(context, month, year, caldroidData, extraData);
            this.page = page;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // For example, page 1 showing March 2024 gives 1202403.
            int monthKey = (page * 10000 + year) * 100 + month;
            return CalendarCellViewManager.getInstance(holidaysProvider)
                                          .getCell(monthKey, datetimeList.get(position),
                                                   UserShiftCreator.getShiftSystem(context));
        }
    }
}
