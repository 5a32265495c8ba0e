/*
 * Lets the user pick a nearby Bluetooth device and send it the string built by
 * BackupManager.createJSONStringFromDatabase. onCreate either reports missing Bluetooth, asks the
 * system to enable it, or starts discovery right away. Discovered devices fill DeviceAdapter
 * through the broadcast receiver. Tapping a row starts ConnectThread, which opens an RFCOMM socket
 * and hands it to ConnectedThread to write the data. ConnectedThread then reports the result on
 * the UI thread, where its OK button finishes the activity. onDestroy stops discovery, unregisters
 * the receiver and closes whichever sockets exist.
 */
package pl.welrerex.calendar.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.base.BaseDialogFragment;
import pl.welrerex.calendar.dialogfragment.AlertDialogFragment;
import pl.welrerex.calendar.statistics.AnswersWrapper;
import pl.welrerex.calendar.utils.BackupManager;

/**
 * Activity allowing the communication with bluetooth devices
 */
public class BluetoothSendActivity extends FragmentActivity {

    /**
     * The receiving device must advertise this same service UUID, because
     * createRfcommSocketToServiceRecord looks the remote service up by it.
     */
    private static final UUID SOCKET_UUID = UUID.fromString("a8bcf3a0-9af4-11e3-a5e2-0800200c9a66");
    private static final String SOCKET_NAME = "welrerex.socket";

    private static final String DIALOG_NO_BLUETOOTH = "dialog.no.bluetooth";
    private static final String DIALOG_STATUS = "dialog.status";

    private static final int HANDLER_MESSAGE_READ = 101;
    /**
     * Request code that onActivityResult matches to tell the enable-Bluetooth prompt's result
     * apart from other results.
     */
    private static final int REQUEST_ENABLE_BT = 200;

    public static final String EXTRA_BLUETOOTH_MODE_SEND = "extra.bluetooth.mode.send";

    private ListView deviceListView;
    private BluetoothAdapter bluetoothAdapter;
    private DeviceAdapter deviceAdapter;
    /**
     * Shared between the UI thread and the worker threads: ConnectThread assigns statusDialog,
     * setDialogMessage updates it, and ConnectedThread dismisses it.
     */
    private StatusDialog statusDialog;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;

    private static final String TAG = "welrerex bluetooth";

    /**
     * Decodes a byte-array payload with the platform default charset and logs it; any other
     * message code goes to the base Handler.
     */
    static class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_READ:
                    // msg.obj must be a byte[] here, or the cast throws ClassCastException.
                    String readMessage = new String((byte[]) msg.obj);
                    Log.d("message", msg.toString() + readMessage);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Writes the database backup to the connected socket
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final OutputStream mmOutStream;
        /**
         * Becomes true only after every chunk has been written and flushed; the UI runnable reads
         * it to choose the result message.
         */
        private boolean sent;

        public ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            OutputStream tmpOut = null;

            try {
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
            }

            mmOutStream = tmpOut;
        }

        /**
         * Closes the whole socket and is used by onDestroy; a write still blocked on the socket
         * then fails with IOException, so sent stays false.
         */
        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
            }
        }

        /**
         * Closes only the output stream and leaves the socket itself open, unlike cancel.
         */
        public void close() {
            try {
                mmOutStream.close();
            } catch (IOException e) {
            }
        }

        public void run() {
            try {
                // setDataToSend must run before start(), since the payload is read here and
                // encoded as UTF-8. For example, a 2500-byte payload goes out as chunks of 1024,
                // 1024 and 452 bytes.
                InputStream is = new ByteArrayInputStream(dataToSend.getBytes("UTF-8"));
                byte[] buf = new byte[1024];
                int len;
                // The last read can return fewer bytes than the buffer holds, so the write uses
                // len rather than buf.length.
                while ((len = is.read(buf)) != -1) {
                    Log.d(TAG, "Write to stream: " + new String(buf, "UTF-8"));
                    mmOutStream.write(buf, 0, len);
                    mmOutStream.flush();
                }
                // Reached only when the loop ends without an exception; any IOException skips this
                // line.
                sent = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on both success and failure, so the stream is closed before the result is
                // shown.
                try {
                    Log.d(TAG, "All written, closing.");
                    mmOutStream.close();
                } catch (IOException e) {}
            }

            // This thread is not the UI thread, so dialog and finish() work is posted to it. A write
            // error shows a failure instead of the success message and is not logged as a send.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothSendActivity.this);
                    builder.setMessage(sent ? "Pomyślnie wysłano grafik." : "Wysyłanie nieudane. Połączenie zostało przerwane, spróbuj ponownie.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                    builder.create().show();

                    if (sent) AnswersWrapper.getInstance().logCustom("Bluetooth");
                }
            });
        }

        private String dataToSend;

        /**
         * Called by connectAndSendData before start(), because run reads dataToSend.
         */
        public void setDataToSend(String data) {
            dataToSend = data;
        }
    }

    /**
     * Opens the client side of the connection off the UI thread, because connect() blocks. On
     * success it passes the socket on; on failure it shows an alert whose OK button finishes the
     * activity.
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;

        public ConnectThread(BluetoothDevice device) {
            BluetoothSocket tmp = null;
            try {
                tmp = device.createRfcommSocketToServiceRecord(SOCKET_UUID);
            } catch (IOException e) { }
            mmSocket = tmp;
        }

        public void run() {
            // Discovery is cancelled first because an ongoing discovery slows down connect().
            bluetoothAdapter.cancelDiscovery();

            // Assigned before setDialogMessage runs, because setDialogMessage and ConnectedThread
            // both dereference statusDialog.
            statusDialog = StatusDialog.newInstance();
            statusDialog.show(getSupportFragmentManager(), DIALOG_STATUS);
            setDialogMessage("Trwa łączenie...");

            try {
                // Blocks until the connection succeeds or throws; cancel() closing the socket also
                // makes it throw.
                mmSocket.connect();
            } catch (IOException connectException) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothSendActivity.this);
                        builder.setMessage("Połączenie nieudane. Upewnij się czy drugie urządzenie jest w trybie odbioru danych i spróbuj ponownie.");
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
                        builder.create().show();
                    }
                });

                try {
                    mmSocket.close();
                } catch (IOException closeException) {
                }
                // Returns so that a failed connection never reaches connectAndSendData.
                return;
            }

            // From here on the socket belongs to ConnectedThread, and this thread ends.
            connectAndSendData(mmSocket);
        }

        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {}
        }
    }

    /**
     * Posts the update to the UI thread because both callers run on worker threads.
     */
    private void setDialogMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusDialog.setMessage(message);
            }
        });
    }

    private void connectAndSendData(BluetoothSocket socket) {
        setDialogMessage("Połączono. Trwa wysyłanie danych...");
        connectedThread = new ConnectedThread(socket);
        // The payload is built here on ConnectThread, before ConnectedThread starts, so run()
        // always finds it set.
        connectedThread.setDataToSend(BackupManager.createJSONStringFromDatabase(getApplicationContext()));
        connectedThread.start();
    }

    /**
     * Wraps a non-cancelable ProgressDialog in a dialog fragment. setMessage and setIndeterminate
     * work only after onCreateDialog has created the inner dialog.
     */
    public static class StatusDialog extends BaseDialogFragment {

        private ProgressDialog dialog;
        private DialogInterface.OnDismissListener onDismissListener;

        public static StatusDialog newInstance() {
            return new StatusDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Oczekiwanie na połączenie");
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            // The dismiss listener takes effect only if it was set before onCreateDialog ran;
            // setting it later does not reach an existing dialog.
            if (onDismissListener != null) {
                dialog.setOnDismissListener(onDismissListener);
            }

            return dialog;
        }

        public void setIndeterminate(boolean indeterminate) {
            dialog.setIndeterminate(indeterminate);
        }

        public void setMessage(String message) {
            dialog.setMessage(message);
        }

        public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
        }
    }

    private class DeviceAdapter extends BaseAdapter {

        /**
         * A set, so a device that discovery reports twice is listed once, since BluetoothDevice
         * equality compares addresses.
         */
        private Set<BluetoothDevice> bluetoothDevices;

        public DeviceAdapter() {
            bluetoothDevices = new HashSet<BluetoothDevice>();
        }

        @Override
        public int getCount() {
            return bluetoothDevices.size();
        }

        /**
         * Called from the receiver on the main thread; notifyDataSetChanged redraws the list with
         * the new device.
         */
        private void add(BluetoothDevice bluetoothDevice) {
            bluetoothDevices.add(bluetoothDevice);
            notifyDataSetChanged();
        }

        @Override
        public BluetoothDevice getItem(int position) {
            // Indexes into a fresh array of the set each time, so the position-to-device mapping
            // follows the set's iteration order.
            return (BluetoothDevice) bluetoothDevices.toArray()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Reuses a recycled row view and inflates simple_list_item_1 only when none is passed
            // in.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(android.R.layout.simple_list_item_1, null);
            }

            TextView textView = (TextView)view.findViewById(android.R.id.text1);
            // Falls back to the hardware address when the device reports no name.
            if (getItem(position).getName() == null) {
                textView.setText(getItem(position).getAddress());
            } else {
                textView.setText(getItem(position).getName());
            }

            return view;
        }
    }

    /**
     * Registered in proceedWithEnabledBluetooth and unregistered in onDestroy; only ACTION_FOUND
     * broadcasts add devices.
     */
    private final BroadcastReceiver reciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                deviceAdapter.add(device);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the user declines the enable prompt, the activity finishes; any other result starts
        // discovery.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else {
                    proceedWithEnabledBluetooth();
                }

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_send);

        deviceListView = (ListView) findViewById(R.id.device_list);
        deviceAdapter = new DeviceAdapter();
        deviceListView.setAdapter(deviceAdapter);
        // Each tap starts a new ConnectThread for the device in that row.
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                connectThread = new ConnectThread(deviceAdapter.getItem(position));
                connectThread.start();
            }
        });

        // getDefaultAdapter returns null on hardware without Bluetooth.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("arg.title", "Brak bluetooth");
            bundle.putString("arg.message", "Twoje urządzenie nie wspiera bluetooth.");
            alertDialogFragment.setArguments(bundle);
            alertDialogFragment.show(getSupportFragmentManager(), DIALOG_NO_BLUETOOTH);
        } else {
            // When Bluetooth is off, discovery is deferred until onActivityResult learns the
            // prompt's outcome.
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                proceedWithEnabledBluetooth();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }

        // unregisterReceiver throws IllegalArgumentException if proceedWithEnabledBluetooth never
        // ran, as when Bluetooth is missing or the user refused to enable it.
        try {
            unregisterReceiver(reciever);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Unregistering not needed.");
        }

        // These threads exist only after a device was tapped or a connection succeeded, hence the
        // null checks.
        if (connectThread != null) {
            connectThread.cancel();
        }

        if (connectedThread != null) {
            connectedThread.cancel();
        }
    }

    private void proceedWithEnabledBluetooth() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The receiver is registered before startDiscovery so that no ACTION_FOUND broadcast is
        // missed.
        registerReceiver(reciever, filter);
        bluetoothAdapter.startDiscovery();
    }
}
