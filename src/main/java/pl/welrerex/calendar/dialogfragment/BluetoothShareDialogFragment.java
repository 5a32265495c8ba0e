/*
 * Shows a two-item list and starts BluetoothSendActivity for the first item or
 * BluetoothRecieveActivity for any other index. Nothing is returned to the host; the fragment only
 * launches the chosen screen.
 */
package pl.welrerex.calendar.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.activity.BluetoothRecieveActivity;
import pl.welrerex.calendar.activity.BluetoothSendActivity;
import pl.welrerex.calendar.base.BaseDialogFragment;

/**
 * Asks whether this device sends its schedule over Bluetooth or receives one, and opens the
 * matching screen.
 */
public class BluetoothShareDialogFragment extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] options = new String[]{
                getString(R.string.bluetooth_send),
                getString(R.string.bluetooth_receive)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Back closes the list without starting anything; unlike the backup menu there is no
        // Cancel button.
        builder.setCancelable(true);
        builder.setTitle(R.string.bluetooth_share_title);
        builder.setItems(options, (dialog, which) -> {
            // Index 0 is the send option because it comes first in the options array; every other
            // index falls to receive, so a third item would also open the receive screen.
            if (which == 0) {
                startActivity(new Intent(getActivity(), BluetoothSendActivity.class));
            } else {
                startActivity(new Intent(getActivity(), BluetoothRecieveActivity.class));
            }
        });
        return builder.create();
    }
}
