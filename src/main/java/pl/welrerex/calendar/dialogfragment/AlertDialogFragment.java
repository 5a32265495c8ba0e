/*
 * Builds a one-button AlertDialog. Title and message travel in the argument Bundle, which
 * onCreateDialog reads each time the dialog is built.
 */
package pl.welrerex.calendar.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.base.BaseDialogFragment;

/**
 * A message with a title (ARG_TITLE, ARG_MESSAGE) and an OK button. The optional listener runs
 * when OK is pressed; it is not kept when the dialog is recreated.
 */
public class AlertDialogFragment extends BaseDialogFragment {

    public static final String ARG_TITLE = "arg.title";
    public static final String ARG_MESSAGE = "arg.message";

    private DialogInterface.OnClickListener listener;

    public static AlertDialogFragment create(String title, String message) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        // Capacity 2 matches the two keys put below.
        Bundle bundle = new Bundle(2);
        bundle.putString(ARG_TITLE, title);
        bundle.putString(ARG_MESSAGE, message);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static AlertDialogFragment create(String title, String message, DialogInterface.OnClickListener listener) {
        // The two-argument create builds the arguments; this overload only adds the listener.
        AlertDialogFragment fragment = create(title, message);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener, as from the two-argument create, still gives an OK button, which just
        // dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton(R.string.ok, listener)
                .create();
    }
}
