/*
 * Dialog fragment showing an indeterminate ProgressDialog. create stores the title and message in
 * the fragment's arguments, and onCreateDialog reads them back each time the dialog is built.
 */
package pl.welrerex.calendar.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import pl.welrerex.calendar.base.BaseDialogFragment;

/**
 * An indeterminate progress dialog with an optional title and a message, kept in the arguments.
 */
public class ProgressDialogFragment extends BaseDialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    public static ProgressDialogFragment create(String title, String message) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        // Kept in the arguments rather than in fields, so the text survives when the system
        // recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // getArguments() is non-null only for instances made through create(); a null title leaves
        // the dialog without one.
        dialog.setTitle(getArguments().getString(ARG_TITLE));
        dialog.setMessage(getArguments().getString(ARG_MESSAGE));
        // Indeterminate: the dialog shows no percentage, only a spinner.
        dialog.setIndeterminate(true);
        return dialog;
    }
}
