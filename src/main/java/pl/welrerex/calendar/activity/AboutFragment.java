/*
 * Shows the about screen. It inflates the about layout, binds its text views and fills the
 * app-name line from a string resource. It then makes each credit and e-mail line react to taps on
 * the links inside its text.
 */
package pl.welrerex.calendar.activity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.base.BaseFragment;

public class AboutFragment extends BaseFragment {

    @BindView(R.id.aFileChooserLink)
    protected TextView aFileChooserLink;

    @BindView(R.id.caldroidLink)
    protected TextView caldroidLink;

    @BindView(R.id.colorPickerPreferenceLink)
    protected TextView colorPickerPreferenceLink;

    @BindView(R.id.photoViewLink)
    protected TextView photoViewLink;

    @BindView(R.id.glowpadLink)
    protected TextView glowPadViewLink;

    @BindView(R.id.welrerex_email)
    protected TextView welrerexEmail;

    @BindView(R.id.TextView01)
    protected TextView appName;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_about, container, false);
        // Fills every @BindView field from the inflated view, so it must run before any of those
        // fields is used below.
        ButterKnife.bind(this, view);

        // Formats the about_app resource with one empty-string argument, so whatever placeholder
        // that resource holds is filled with nothing.
        appName.setText(getString(R.string.about_app, ""));


        // Without LinkMovementMethod, link spans in these texts are drawn but taps on them do
        // nothing.
        aFileChooserLink.setMovementMethod(LinkMovementMethod.getInstance());
        caldroidLink.setMovementMethod(LinkMovementMethod.getInstance());
        colorPickerPreferenceLink.setMovementMethod(LinkMovementMethod.getInstance());
        photoViewLink.setMovementMethod(LinkMovementMethod.getInstance());
        glowPadViewLink.setMovementMethod(LinkMovementMethod.getInstance());
        welrerexEmail.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }
}
