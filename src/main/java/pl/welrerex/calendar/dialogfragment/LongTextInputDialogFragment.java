/*
 * Dialog fragment whose whole content is the dialog_long_text_input layout, inflated against the
 * container but not attached, since the framework attaches the returned view itself.
 */
package pl.welrerex.calendar.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.base.BaseDialogFragment;

public class LongTextInputDialogFragment extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_long_text_input, container, false);
    }
}
