package pl.welrerex.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

/**
 * The result is passed back through the static documentURL, which is only set after the positive
 * button is pressed.
 */
public class GraphicDialogFragment extends DialogFragment {

    public static String documentURL;
    public static boolean isGraphicURLEmpty = false;
    public static boolean isGraphicButtonLongClicked=false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // The null root is used because the AlertDialog supplies the parent layout.
        builder.setView(inflater.inflate(R.layout.simple_text_view1, null));
        builder.setPositiveButton("Zapisz", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                EditText editText = ((Dialog) dialog).findViewById(R.id.documentURL);
                documentURL = editText.getText().toString().trim();
                if (!documentURL.startsWith("https://") && !documentURL.startsWith("http://") && !documentURL.isEmpty() && documentURL != null) {
                    documentURL = "https://" + documentURL;
                }

            }
        });
        return builder.create();
    }
}
