/*
 * Final intro slide, listing basic shift systems or, in the PGE variant, brigades. A tap requires
 * the terms to be accepted. The choice is saved to default shared preferences, every calendar cell
 * is repainted, the first-run flag is cleared and the main activity is opened.
 */
package pl.welrerex.calendar.intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import pl.welrerex.calendar.AppPreferences;
import pl.welrerex.calendar.MainActivity;
import pl.welrerex.calendar.R;
import pl.welrerex.calendar.base.BaseFragment;
import pl.welrerex.calendar.model.ShiftSystem;
import pl.welrerex.calendar.utils.AppVariant;
import pl.welrerex.calendar.utils.AppVariantProviderKt;
import pl.welrerex.calendar.utils.CalendarCellViewManager;

public class IntroShiftSelectionFragment extends BaseFragment {

    @BindView(R.id.shift_types_list)
    protected ListView shiftTypesList;
    private String[] items;

    /**
     * The variant is read once, when the fragment object is created.
     */
    private boolean isPgeApp = AppVariantProviderKt.getVariant() == AppVariant.PGE_APP;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_shift_selection, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item_1_white);

        // Outside PGE, an extra "none of above" row is appended at position items.length.
        if (!isPgeApp) {
            items = getActivity().getResources().getStringArray(R.array.basic_shift_systems);
            listAdapter.addAll(items);
            listAdapter.add(getActivity().getString(R.string.none_of_above));
        } else {
            items = getActivity().getResources().getStringArray(R.array.pge_brigades);
            listAdapter.addAll(items);
        }

        shiftTypesList.setAdapter(listAdapter);
        setupOnItemClickAction();
    }

    private void setupOnItemClickAction() {
        shiftTypesList.setOnItemClickListener((parent, clickedView, position, id) -> {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // Reads the flag written by the IntroTermsFragment switch. Without it a tap only shows
            // a toast and nothing is saved.
            if (!prefs.getBoolean("pref.terms.accepted", false)) {
                Toast.makeText(getActivity(), R.string.you_have_to_accept_terms, Toast.LENGTH_LONG).show();
                return;
            }

            // This excludes the extra row. For example, with 3 items, position 3 saves no shift
            // but still finishes the intro.
            if (position < items.length) {
                if (!isPgeApp) {
                    // The values are indexed by the same position as basic_shift_systems. Both
                    // arrays must keep the same order, and the values array must be at least as
                    // long.
                    String[] values = getActivity().getResources().getStringArray(R.array.shift_systems_values);
                    prefs.edit().putString("pref.shift.system", values[position]).apply();
                } else {
                    prefs.edit().putString("pref.shift.system", ShiftSystem.PGE.getValue()).apply();
                    // PGE stores the fixed PGE system value, plus the tapped row index as the
                    // brigade.
                    prefs.edit().putInt("pge_brigade_key", position).apply();
                }
                CalendarCellViewManager.getInstance().repaintAll();
            }

            // Clearing the flag means the next launch skips the slides.
            AppPreferences.setIsFirstRun(getActivity(), false);
            loadMainActivity();
        });
    }

    private void loadMainActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
        getActivity().finish();
    }
}
