/*
 * Intro slide that shows the terms text with clickable links. Its switch mirrors acceptance into
 * "pref.terms.accepted" in default shared preferences. IntroShiftSelectionFragment checks that key
 * before saving a shift choice.
 */
package pl.welrerex.calendar.intro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.base.BaseFragment;

public class IntroTermsFragment extends BaseFragment {

    /**
     * Shares the id R.id.switch_backup with the backup slide. The lookup is scoped to this
     * fragment's own view.
     */
    @BindView(R.id.switch_backup)
    SwitchCompat switchCompat;
    @BindView(R.id.terms_text)
    TextView termsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_intro_terms, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without LinkMovementMethod, links in the terms text would not respond to taps.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        setupSwitchAction();
    }

    private void setupSwitchAction() {
        // Each toggle writes the preference, so the stored value follows the switch's latest
        // state.
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

            if (isChecked) {
                pref.edit().putBoolean("pref.terms.accepted", true).apply();
            } else {
                pref.edit().putBoolean("pref.terms.accepted", false).apply();
            }
        });
    }
}
