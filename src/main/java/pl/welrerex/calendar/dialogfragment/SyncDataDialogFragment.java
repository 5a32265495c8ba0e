/*
 * Shows a dialog that previews and then runs one of four data transfers between the app and the
 * cloud backend or a file. Building the dialog starts a backend fetch of all user data behind a
 * spinner. updateDataFromSync then passes the result to the shared DataSynchronizationService
 * singleton and fills a table of per-record-type counts. Accept runs the chosen action, and both
 * buttons end in clearAndCloseDialog, which clears the singleton's state. The fetch runs for every
 * sync type, including the two file types, so a failed or refused request closes the dialog
 * whichever type was chosen.
 */
package pl.welrerex.calendar.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import hirondelle.date4j.DateTime;

import java.util.Collection;
import java.util.TimeZone;

import javax.inject.Inject;

import pl.welrerex.calendar.AppPreferences;
import pl.welrerex.calendar.DataSynchronizationService;
import pl.welrerex.calendar.DataSynchronizationService.SynchroWrapper;
import pl.welrerex.calendar.R;
import pl.welrerex.calendar.account.AccountPreferences;
import pl.welrerex.calendar.backend.Backend;
import pl.welrerex.calendar.backend.sync.dto.SyncDataDto;
import pl.welrerex.calendar.base.BaseDialogFragment;
import pl.welrerex.calendar.event.RefreshCalendarEvent;
import pl.welrerex.calendar.event.RxBus;
import pl.welrerex.calendar.sync.SyncController;
import pl.welrerex.calendar.utils.CalendarCellViewManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncDataDialogFragment extends BaseDialogFragment {

    /**
     * Sent as the last argument of every getAllData request made here.
     */
    private static final int BACKEND_DB_VERSION = 1;

    /**
     * All six views are assigned in onCreateDialog, so switchSpinner and the row builders may only
     * run after it.
     */
    Button acceptBtn;
    Button cancelBtn;
    TableLayout tableLayout;
    ProgressBar progressBar;
    TextView progressBarTextView;
    TextView layoutTextView;

    /**
     * Set by the getAppComponent().inject call in onCreate and used on accept in the LOAD_CLOUD
     * path to tell calendar screens to refresh.
     */
    @Inject
    RxBus rxBus;

    /**
     * Fragments recreated by the framework use the no-argument constructor, so a recreated dialog
     * reads its type back from the arguments in onCreate.
     */
    private SyncType syncType = SyncType.SAVE_CLOUD;

    /**
     * Storing the type in the arguments as well as the field lets onCreate restore it after the
     * framework recreates the fragment through the no-argument constructor.
     */
    public SyncDataDialogFragment(SyncType syncType) {
        this.syncType = syncType;
        Bundle arguments = new Bundle();
        arguments.putSerializable("syncType", syncType);
        setArguments(arguments);
    }

    public SyncDataDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, as after the no-argument constructor, syncType keeps its SAVE_CLOUD
        // default.
        if (getArguments() != null) {
            syncType = (SyncType) getArguments().getSerializable("syncType");
        }
        getAppComponent().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_sync_data, null);

        acceptBtn = dialogView.findViewById(R.id.dialog_sync_data_btnAccept);
        cancelBtn = dialogView.findViewById(R.id.dialog_sync_data_btnCancel);
        // The button fields must already be found here, or setting the listeners throws
        // NullPointerException.
        setButtonListeners();
        tableLayout = dialogView.findViewById(R.id.dialog_sync_data_tableLayout);
        progressBar = dialogView.findViewById(R.id.dialog_sync_data_progressBar);
        progressBarTextView = dialogView.findViewById(R.id.dialog_sync_data_progressBarMessage);
        layoutTextView = dialogView.findViewById(R.id.dialog_sync_data_layoutTextView);

        // Hides the table, description and buttons until data arrives, so Accept cannot be pressed
        // before the service holds fetched data.
        switchSpinner(true);

        // showToasts is true, so a refused, failed or logged-out request shows a toast and closes
        // the dialog instead of leaving the spinner up.
        getDataFromCloud(getActivity(), true, syncDataDto -> {
            // A dialog whose activity was recreated or finished meanwhile has no activity left.
            if (syncDataDto != null && isAdded()) {
                // runOnUiThread puts the view changes on the main thread, whichever thread the
                // callback runs on.
                getActivity().runOnUiThread(() -> {
                    updateDataFromSync(syncDataDto);
                });
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // With the dialog not cancelable, back presses and outside touches do nothing, so it
            // only closes through clearAndCloseDialog, which also clears the service.
            dialog.setCancelable(false);
        }
    }

    private void updateDataFromSync(SyncDataDto syncDataDto) {
        Log.d("EXCEPTIONS", "updateDataFromSync");
        Log.d("EXCEPTIONS", "syncDataDto \n\n" + syncDataDto);

        final DataSynchronizationService dataSynchronizationService = DataSynchronizationService.getInstance();

        if (syncDataDto != null) {
            dataSynchronizationService.setSyncDataDto(syncDataDto);
        }

        // Only LOAD_FILE updates from file data; the other three types, SAVE_FILE among them,
        // update from the cloud data.
        if (syncType == SyncType.LOAD_FILE) {
            dataSynchronizationService.updateByFileData();
        } else {
            dataSynchronizationService.updateByCloudData();
        }
        // True for LOAD_CLOUD and SAVE_CLOUD, false for LOAD_FILE and SAVE_FILE.
        boolean cloudData = syncType == SyncType.LOAD_CLOUD || syncType == SyncType.SAVE_CLOUD;
        dataSynchronizationService.updateAfterLoad(cloudData);

        // One params object is shared by every cell; setMargins takes pixels, so the gap is 8 px,
        // not 8 dp.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(8, 8, 8, 8);
        // The header row goes in first, then one row per wrapper in the order the map's values()
        // returns them.
        tableLayout.addView(prepareColumnNames(layoutParams));

        Collection<SynchroWrapper> synchroWrappers = dataSynchronizationService.getSynchroWrapperByObjName().values();

        for (SynchroWrapper wrapper : synchroWrappers) {
            TableRow tableRow = prepareTableRow(layoutParams, wrapper);
            tableLayout.addView(tableRow);
        }

        // Reveals the filled table and the buttons, ending the spinner started in onCreateDialog.
        switchSpinner(false);
    }

    /**
     * Builds the four-column header: record type, app count, the source count, and the count after
     * the operation, with the last two labels chosen by syncType.
     */
    private View prepareColumnNames(TableRow.LayoutParams layoutParams) {
        TableRow row = new TableRow(getContext());

        TextView textView0 = new TextView(getContext());
        textView0.setText("Typ Rekordu");
        textView0.setLayoutParams(layoutParams);
        TextView textView1 = new TextView(getContext());
        textView1.setText("Aplikacja ");
        textView1.setLayoutParams(layoutParams);
        TextView textView2 = new TextView(getContext());
        TextView textView3 = new TextView(getContext());

        switch (syncType) {
            case LOAD_CLOUD:
                textView2.setText("Serwer");
                textView3.setText("Stan Aplikacji po wczytaniu");
                break;
            case LOAD_FILE:
                textView2.setText("Plik");
                textView3.setText("Stan Aplikacji po wczytaniu");
                break;
            case SAVE_CLOUD:
                textView2.setText("Serwer");
                textView3.setText("Serwer po zapisie");
                break;
            case SAVE_FILE:
                textView2.setText("N/A");
                textView3.setText("Plik po zapisie");
                break;
        }

        textView2.setLayoutParams(layoutParams);
        textView3.setLayoutParams(layoutParams);

        row.addView(textView0);
        row.addView(textView1);
        row.addView(textView2);
        row.addView(textView3);
        return row;
    }

    /**
     * Fills one row: column 0 is the object name, column 1 the database count, and columns 2 and 3
     * depend on syncType. For SAVE_CLOUD the last column repeats the database count, since the
     * server then holds the app's data. SAVE_FILE has no case, so its last two cells stay empty.
     */
    private TableRow prepareTableRow(TableRow.LayoutParams layoutParams, SynchroWrapper wrapper) {
        TableRow row = new TableRow(getContext());
        TextView textView0 = new TextView(getContext());
        textView0.setText(wrapper.getObjectName());
        textView0.setLayoutParams(layoutParams);
        TextView textView1 = new TextView(getContext());
        textView1.setText(String.valueOf(wrapper.getNumberFromDatabase()));
        textView1.setLayoutParams(layoutParams);
        TextView textView2 = new TextView(getContext());
        TextView textView3 = new TextView(getContext());

        switch (syncType) {
            case LOAD_CLOUD:
                // The description above the table is set inside the per-row method, so each row
                // rewrites the same text, and with no wrappers it is not set at all.
                String firstThreeColumnsDesc = getString(R.string.sync_data_dialog_first_three_columns_desc);
                String loadDataLastColumn = getString(R.string.sync_data_dialog_load_data_last_column);
                String descBodyLoadCloud = firstThreeColumnsDesc + "\n" + loadDataLastColumn + "\n";
                String loadCloudNewFirstSync = getString(R.string.sync_data_dialog_load_cloud_app_state_column_first_sync);
                String descLoadCloudNewFirstSync = loadCloudNewFirstSync + "\n" + descBodyLoadCloud;

                String descLoadCloudNotFirstSync = "Poniżej możesz wczytać " +
                        "swoje dane z serwera klikając \"Akceptuj\"." + "  " + descBodyLoadCloud;

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                // A missing key counts as a first sync; only the LOAD_CLOUD accept path sets it to
                // false.
                boolean isFirstSync = sharedPreferences.getBoolean("pref.first.sync", true);
                layoutTextView.setText(isFirstSync ? descLoadCloudNewFirstSync : descLoadCloudNotFirstSync);

                textView2.setText(String.valueOf(wrapper.getNumberFromCloud()));
                textView3.setText(String.valueOf(wrapper.getNumberAfterLoad()));
                break;
            case LOAD_FILE:
                textView2.setText(String.valueOf(wrapper.getNumberFromFile()));
                textView3.setText(String.valueOf(wrapper.getNumberAfterLoad()));
                break;
            case SAVE_CLOUD:
                String descBody = getString(R.string.sync_data_dialog_first_three_columns_desc) + "\n" + getString(R.string.sync_data_dialog_save_cloud_last_column) + "\n\n";
                String desc = "Poniżej możesz zapisać " +
                        "swoje dane z aplikacji na serwerze klikając \"Akceptuj\"." + "  ";
                String descSaveCloud = desc + descBody;
                layoutTextView.setText(descSaveCloud);

                textView2.setText(String.valueOf(wrapper.getNumberFromCloud()));
                textView3.setText(String.valueOf(wrapper.getNumberFromDatabase()));
                break;
        }

        textView2.setLayoutParams(layoutParams);
        textView3.setLayoutParams(layoutParams);

        row.addView(textView0);
        row.addView(textView1);
        row.addView(textView2);
        row.addView(textView3);
        return row;
    }


    /**
     * Fetches all user data. It needs a logged-in user, meaning userId is not -1 and the token is
     * not "invalid". The callback runs only on a successful response with a body. Errors, an
     * empty body among them, close the dialog only when showToasts is true.
     */
    private void getDataFromCloud(Context context, boolean showToasts, OnSyncDataReceived dataReceivedCallback) {
        // A userId of -1 or the token "invalid" counts as logged out, and then no request is made.
        long userId = AccountPreferences.getUserId();
        String userToken = AccountPreferences.getUserToken();
        if (userId != -1 && !"invalid".equals(userToken)) {
            Call<SyncDataDto> getAllDataCall = Backend
                    .instance()
                    .getAllData(userId, userToken, BACKEND_DB_VERSION);

            // enqueue returns at once; the response arrives later through one of the two
            // callbacks.
            getAllDataCall.enqueue(new Callback<SyncDataDto>() {
                @Override
                public void onResponse(Call<SyncDataDto> call, Response<SyncDataDto> response) {
                    // Success needs both a successful status and a non-null body; an empty
                    // successful response takes the error branch.
                    if (response.isSuccessful() && response.body() != null) {
                        if (showToasts) {
                            Toast.makeText(context, "Pobrano", Toast.LENGTH_LONG).show();
                        }
                        SyncDataDto syncDataDto = response.body();
                        if (dataReceivedCallback != null) {
                            dataReceivedCallback.onDataReceived(syncDataDto);
                        }
                    } else {
                        if (showToasts) {
                            clearAndCloseDialog();
                            String description = "Coś poszło nie tak, skontaktuj się " +
                                    "z nami w tej sprawie";
                            Toast.makeText(context, description, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SyncDataDto> call, Throwable t) {
                    if (showToasts) {
                        Toast.makeText(context, "Coś poszło nie tak onFailure", Toast.LENGTH_LONG).show();
                        clearAndCloseDialog();
                    }
                }
            });
        } else {
            // With showToasts true, this branch closes the dialog from within onCreateDialog,
            // before the dialog has been returned.
            if (showToasts) {
                Toast.makeText(context, "Musisz być zalogowany", Toast.LENGTH_LONG).show();
                clearAndCloseDialog();
            }
        }
    }

    private void handleAcceptBtn() throws InterruptedException {
        // The spinner hides both buttons, so a second tap cannot start the action again while it
        // runs.
        switchSpinner(true);

        switch (syncType) {
            case LOAD_CLOUD:
                progressBarTextView.setText("Wczytywanie danych, to może chwilę potrwać...");

                // while spinner is on, execute in the next frame
                new Handler(Looper.getMainLooper()).post(() -> {
                    // This is the data updateDataFromSync stored; it stays in the service until
                    // clearAndCloseDialog calls clearService.
                    SyncDataDto data = DataSynchronizationService.getInstance().getSyncDataDto();
                    SyncController syncController = new SyncController(getContext());
                    // After the local data is replaced, the cell repaint and the
                    // RefreshCalendarEvent make calendar views show the new data.
                    syncController.replaceData(data);

                    CalendarCellViewManager.getInstance().repaintAll();
                    rxBus.send(new RefreshCalendarEvent());

                    String toastMessage = "Wszystkie przypomnienia dzienniczka ustawione na 5 min przed";
                    Toast.makeText(getContext(), toastMessage, Toast.LENGTH_LONG).show();

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    boolean isFirstSync = sharedPreferences.getBoolean("pref.first.sync", true);
                    // Only on the first sync is the flag cleared and the current time stored as
                    // the last sync time, in milliseconds; later loads leave that time unchanged
                    // here.
                    if (isFirstSync) {
                        sharedPreferences.edit().putBoolean("pref.first.sync", false).apply();
                        DateTime dateTimeNow = DateTime.now(TimeZone.getDefault());
                        long currentTimeMillis = dateTimeNow.getMilliseconds(TimeZone.getDefault());
                        AppPreferences.setLastSyncDateTime(currentTimeMillis, getContext());
                    }
                    clearAndCloseDialog();
                });
                break;
            // The file types only close the dialog here; no data is written in this method for
            // them.
            case LOAD_FILE:
                clearAndCloseDialog();
                break;
            case SAVE_CLOUD:
                progressBarTextView.setText("Zapisywanie danych na serwerze, to może chwilę potrwać...");
                // The spinner stays up until sendAllDataToCloud calls back, and that callback
                // closes the dialog.
                new SyncController(getContext()).sendAllDataToCloud(getContext(), true, () -> {
                    clearAndCloseDialog();
                });
                break;
            case SAVE_FILE:
                clearAndCloseDialog();
                break;
            default:
                clearAndCloseDialog();
        }

    }

    private void handleCancelBtn() {
        clearAndCloseDialog();
    }

    /**
     * Turns the spinner off, drops the fetched data from the service, then dismisses. The clearing
     * runs even when the fragment is no longer added.
     */
    private void clearAndCloseDialog() {
        switchSpinner(false);

        DataSynchronizationService.getInstance().clearService();
        // A dialog already removed with its activity has no fragment manager and nothing to dismiss
        if (!isAdded()) return;
        // dismiss() after the state has been saved would throw IllegalStateException
        if (getParentFragmentManager().isStateSaved()) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    private void setButtonListeners() {
        acceptBtn.setOnClickListener((View view) -> {
            try {
                handleAcceptBtn();
            } catch (InterruptedException e) {
                // The checked InterruptedException becomes an unchecked one, because a click
                // listener cannot throw checked exceptions.
                throw new RuntimeException(e);
            }
        });
        cancelBtn.setOnClickListener((View view) -> {
            handleCancelBtn();
        });
    }

    /**
     * true shows the progress bar and its message and hides the buttons, table and description;
     * false does the reverse. GONE rather than INVISIBLE keeps hidden views from taking space.
     */
    private void switchSpinner(boolean show) {
        int progressBarVisibility = show ? View.VISIBLE : View.GONE;
        progressBar.setVisibility(progressBarVisibility);
        progressBarTextView.setVisibility(progressBarVisibility);

        int actionBtnVisibility = show ? View.GONE : View.VISIBLE;
        cancelBtn.setVisibility(actionBtnVisibility);
        acceptBtn.setVisibility(actionBtnVisibility);
        tableLayout.setVisibility(actionBtnVisibility);
        layoutTextView.setVisibility(actionBtnVisibility);
    }


    /**
     * Called from getDataFromCloud only after a successful response, and always with a non-null
     * body.
     */
    public interface OnSyncDataReceived {
        void onDataReceived(SyncDataDto syncDataDto);
    }

    /**
     * Picks the header labels, the values in the last two columns and the accept action.
     */
    public enum SyncType {
        SAVE_CLOUD, SAVE_FILE, LOAD_CLOUD, LOAD_FILE
    }
}
