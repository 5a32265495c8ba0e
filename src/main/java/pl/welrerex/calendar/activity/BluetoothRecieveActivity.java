/*
 * Receives a calendar backup from another device over a Bluetooth RFCOMM connection. onCreate asks
 * for Bluetooth to be turned on, then for the device to become discoverable, and onActivityResult
 * chains those prompts; refusing either one finishes the screen. Once discoverable, an
 * AcceptThread waits for a single incoming connection and hands it to a ConnectedThread. That
 * thread reads the whole stream, loads it through BackupManager and posts a dialog whose OK button
 * closes the screen. The two thread fields are shared so enableRecieve and onDestroy can close
 * their sockets.
 */
package pl.welrerex.calendar.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.dialogfragment.AlertDialogFragment;
import pl.welrerex.calendar.utils.BackupManager;
import pl.welrerex.calendar.utils.CalendarCellViewManager;

public class BluetoothRecieveActivity extends FragmentActivity {

    /**
     * Logs the payload of HANDLER_MESSAGE_READ messages as text, so msg.obj must be a byte array
     * for that case; every other what value goes to the base Handler.
     */
    static class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_MESSAGE_READ:
                    Log.d("message", msg.toString() + new String((byte[])msg.obj));
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    public static final String EXTRA_BLUETOOTH_MODE_SEND = "extra.bluetooth.mode.send";

    private static final String DIALOG_NO_BLUETOOTH = "dialog.no.bluetooth";

    /**
     * Request codes tell the two system prompts apart in onActivityResult, so they must differ.
     */
    private static final int REQUEST_ENABLE_BT = 200;
    private static final int REQUEST_ENABLE_BT_DISCOVERABLE = 201;
    private static final int HANDLER_MESSAGE_READ = 101;

    private static final String SOCKET_NAME = "welrerex.socket";
    private static final UUID SOCKET_UUID = UUID.fromString("a8bcf3a0-9af4-11e3-a5e2-0800200c9a66");

    private static final String TAG = "welrerex bluetooth";

    /**
     * Stays null on hardware without Bluetooth; in that case onCreate only shows the dialog and no
     * thread is ever started.
     */
    private BluetoothAdapter bluetoothAdapter;
    private TextView statusText;


    /**
     * Kept as fields so a later enableRecieve or onDestroy can close the sockets these threads
     * block on.
     */
    private AcceptThread acceptThread;
    private ConnectedThread connectedThread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_recieve);
        statusText = (TextView)findViewById(R.id.statusText);

        if((bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()) == null){
            // The dialog gets its title and message as arguments under these keys; the activity
            // itself stays open behind it.
            AlertDialogFragment noBluetoothDialog = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putString("arg.title", "Brak bluetooth");
            args.putString("arg.message", "Twoje urządzenie nie wspiera bluetooth.");
            noBluetoothDialog.setArguments(args);
            noBluetoothDialog.show(getSupportFragmentManager(), DIALOG_NO_BLUETOOTH);
        } else {
            // Device supports Bluetooth
            if (!bluetoothAdapter.isEnabled()) {
                // if Bluetooth is disabled, request to enable it
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The user's answer arrives in onActivityResult under REQUEST_ENABLE_BT.
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);

            } else {
                // Bluetooth is enabled
                proceedWithEnabledBluetooth();
            }
        }

    }

    private void proceedWithEnabledBluetooth() {
        // Bluetooth is enabled
        // Make local device discoverable

        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // Asks for 300 seconds of visibility. On acceptance, Android returns that duration as the
        // result code, so acceptance gives 300 rather than RESULT_OK, and onActivityResult
        // therefore tests only for RESULT_CANCELED.
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
        startActivityForResult(discoverableIntent, REQUEST_ENABLE_BT_DISCOVERABLE);
    }



    /**
     * Holds the listening server socket; it is created in the constructor on the calling thread,
     * while accepting runs on this thread.
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mmServerSocket;

        public AcceptThread() {
            Log.d(TAG, "Started AcceptThred");
            // Use a temporary object that is later assigned to mmServerSocket,
            // because mmServerSocket is final
            BluetoothServerSocket tmp = null;
            try {
                // SOCKET_UUID is the app's UUID, also used by the sending side
                tmp = bluetoothAdapter.listenUsingRfcommWithServiceRecord(SOCKET_NAME, SOCKET_UUID);
            } catch (IOException e) { }
            // Null here means listening failed, and run reports that instead of looping.
            mmServerSocket = tmp;
        }

        public void run() {
            BluetoothSocket socket = null;
            // Listening could not start, e.g. the adapter is turning off: say so instead of waiting.
            if (mmServerSocket == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText("Nie udało się rozpocząć odbioru. Spróbuj ponownie.");
                    }
                });
                return;
            }
            // Keep listening until exception occurs or a socket is returned
            while (true) {
                try {
                    // Blocks until a sender connects; cancel closing the server socket makes this
                    // throw, which ends the loop.
                    socket = mmServerSocket.accept();
                } catch (Exception e) {
                    break;
                }
                // If a connection was accepted
                if (socket != null) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Views may only be touched on the main thread, hence runOnUiThread
                            // from this background thread.
                            statusText.setText(R.string.downloading_data);
                        }
                    });

                    Log.d(TAG, "Odbieranie danych");
                    // Do work to manage the connection (in a separate thread)
                    manageConnectedSocket(socket);
                    // One transfer per screen: the listening socket and its service record go.
                    cancel();
                    break;
                }
            }
        }

        /** Will cancel the listening socket, and cause the thread to finish */
        public void cancel() {
            try {
                if (mmServerSocket != null) mmServerSocket.close();
            } catch (IOException e) { }
        }
    }

    /**
     * Runs on the AcceptThread, so connectedThread is assigned off the main thread.
     */
    private void manageConnectedSocket(BluetoothSocket socket) {
        Log.d(TAG, "manageConnectedSocket");
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
    }

    private void enableRecieve() {
        // Closing the previous listener first keeps at most one server socket registered if
        // discoverability is granted again.
        if(acceptThread != null)
            acceptThread.cancel();
        acceptThread = new AcceptThread();
        acceptThread.start();
    }

    /** Closing the sockets ends a pending accept or read when the screen goes away. */
    @Override
    protected void onDestroy() {
        // Closing the sockets makes blocked accept and read calls throw, so neither thread keeps
        // running after the screen is gone.
        super.onDestroy();
        if (acceptThread != null)
            acceptThread.cancel();
        if (connectedThread != null)
            connectedThread.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case REQUEST_ENABLE_BT:
                // A refusal ends the screen, because receiving cannot go on without Bluetooth.
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else {
                    proceedWithEnabledBluetooth();
                }
                break;
            case REQUEST_ENABLE_BT_DISCOVERABLE:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else {
                    // Listening starts only after discoverability was granted, so a sender can
                    // find this device while accept waits.
                    enableRecieve();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads one whole transfer from an accepted socket, then loads it as a backup and reports the
     * outcome on the main thread.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;

        public ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            Log.d(TAG, "ConnectedThread");
            // Get the input stream, using a temp object because
            // the member stream is final
            try {
                tmpIn = socket.getInputStream();
            } catch (IOException e) { }

            // Left null if getInputStream throws.
            mmInStream = tmpIn;
        }

        /* Call this from the main activity to shutdown the connection */
        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) { }
        }

        public void run() {
            Log.d(TAG, "ConnectedThread run");
            // There is no length header, so the message ends only when the sender closes the
            // connection; for example, 2500 bytes may arrive as reads of 1024, 1024 and 452 before
            // read returns -1.
            ByteArrayOutputStream jsonBytes = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];  // buffer store for the stream
            int bytes; // bytes returned from read()
            // Keep reading the InputStream until its end or an exception occurs
            try {
                while((bytes = mmInStream.read(buffer)) !=  -1){
                    jsonBytes.write(buffer, 0, bytes);
                }
            } catch (IOException e) {
                // After a read error, the bytes gathered so far are still passed on and parsed
                // below.
                Log.e(TAG, "Exception while reading: " + e.getMessage());
            }
            // Reading is over: closing the socket also closes its input stream.
            cancel();

            // Decodes with the platform's default charset.
            String jsonString = new String(jsonBytes.toByteArray());
            Log.d(TAG, jsonString);

            try {
                // Any exception from loading counts as failure: it shows the error dialog and
                // skips the success dialog.
                BackupManager.loadBackupFromJSONString(getApplicationContext(), jsonString);
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothRecieveActivity.this);

                        builder.setMessage("Wystąpił problem z pobieraniem gafiku.");
                        // Not cancelable, so OK, which finishes the activity, is the only way to
                        // leave.
                        builder.setCancelable(false);

                        builder.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                });
                        builder.create().show();
                    }
                });
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothRecieveActivity.this);

                    builder.setMessage("Pomyślnie odebrano grafik.");
                    builder.setCancelable(false);

                    builder.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                    builder.create().show();
                    // Redraws the calendar cells so they show the data loaded above.
                    CalendarCellViewManager.getInstance().repaintAll();
                }
            });
        }

    }
}
