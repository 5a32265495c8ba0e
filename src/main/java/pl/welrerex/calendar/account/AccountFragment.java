/*
 * Runs the account screen: Google sign-in, registration of the signed-in account with the backend,
 * and display of login and license state. onCreateView binds the views and builds a
 * GoogleApiClient, which connects in onStart and disconnects in onStop. The sign-in result returns
 * through onActivityResult to handleSignInResult, which sends the account, the local license state
 * and device details to the backend and stores the returned id, email and token in
 * AccountPreferences. onResume and the network callbacks call updateViewsAccordingToLoginState,
 * which chooses the logged-in or logged-out views from AccountPreferences. The logged-in path also
 * fetches account data and copies the server's license end and premium flag into AppPreferences.
 */
package pl.welrerex.calendar.account;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Locale;

import pl.welrerex.calendar.AppPreferences;
import pl.welrerex.calendar.R;
import pl.welrerex.calendar.backend.Backend;
import pl.welrerex.calendar.backend.dto.UserDto;
import pl.welrerex.calendar.dialogfragment.AlertDialogFragment;
import pl.welrerex.calendar.payments.PaymentMethodSelectionActivity;
import pl.welrerex.calendar.utils.Date;
import pl.welrerex.calendar.utils.DeviceIdUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tslamic.github.io.adn.DeviceNames;

public class AccountFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener{
    /**
     * onActivityResult matches on this code to pick out the sign-in result.
     */
    public final static int RC_SIGN_IN = 121;
    private final static String TAG = "AccountFragment";

    @BindView(R.id.connection_status) protected TextView connectionStatus;
    @BindView(R.id.progress_bar) protected View progressBar;
    @BindView(R.id.license_valid_to_label) protected TextView licenseValidToLabel;
    @BindView(R.id.status) protected TextView statusText;
    @BindView(R.id.sign_in_button) protected View signInButton;
    @BindView(R.id.purchase_license) protected Button pucharseLicenseButton;
    @BindView(R.id.license_end_date) protected TextView licenseEndDate;
    @BindView(R.id.logout) protected Button logoutButton;
    @BindView(R.id.logged_in_actions_container) protected ViewGroup loggedInActionsContainer;

    /**
     * Built in onCreateView; onStart and onStop check it for null before using it.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_account, container, false);
        ButterKnife.bind(this, v);

        // Requesting an ID token for this server client id is what gives getIdToken a value, which
        // handleSignInResult sends to the backend.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mGoogleApiClient != null) {
            // Connects each time the fragment starts; paired with the disconnect in onStop.
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so the screen reflects stored state after returning from
        // sign-in or the purchase screen.
        updateViewsAccordingToLoginState();
    }

    @OnClick(R.id.sign_in_button) public void login() {
        // The outcome comes back in onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @OnClick(R.id.purchase_license) public void purchaseLicense() {
        startActivity(new Intent(getActivity(), PaymentMethodSelectionActivity.class));
    }

    @OnClick(R.id.logout) public void logout() {
        // Ends the Google session, clears the stored credentials, then switches to the logged-out
        // views without contacting the backend.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        AccountPreferences.logout();
        updateViewsForNotLoggedInUser();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed: " + connectionResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Other request codes get only the superclass handling.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // On a failed or cancelled sign-in, nothing is stored and the views are redrawn from the
        // existing stored state.
        if (result.isSuccess()) {
            // Signed in with Google, now register the account with the backend.
            GoogleSignInAccount acct = result.getSignInAccount();
            acct.getDisplayName();
            String email = acct.getEmail();
            String idToken = acct.getIdToken();

            // The locally stored license end time and premium flag go with the registration, so it
            // carries this device's current license state.
            long licenseEndDate = AppPreferences.getLicenseEndTime(getActivity());
            Date licenseEnd = new Date();
            licenseEnd.setTime(licenseEndDate);

            boolean isPremium = AppPreferences.isPremiumUser(getActivity());

            // A device id plus a readable device name derived from the model identify this device
            // to the backend.
            String deviceId = DeviceIdUtil.id(getActivity());
            String deviceModel = Build.MODEL;
            String deviceName = DeviceNames.getCurrentDeviceName(deviceModel);
            Backend.instance().registerWithGoogle(email, idToken, isPremium, licenseEnd, deviceId, deviceName).enqueue(new Callback<UserDto>() {
                @Override
                public void onResponse(Call<UserDto> call, Response<UserDto> response) {
                    // The body is read before the success check but used only on success.
                    UserDto user = response.body();

                    if (response.isSuccessful()) {
                        // Later getAccountData calls send the email and token stored here.
                        AccountPreferences.setUserId(user.getId());
                        AccountPreferences.setUserEmail(user.getEmail());
                        AccountPreferences.setUserToken(user.getToken());
                    }
                    else if (getActivity() != null) {
                        AlertDialogFragment
                                .create("Błąd", "Wystąpił błąd, spróbuj ponownie później")
                                .show(getActivity().getSupportFragmentManager(), "asd");
                    }
                    // Runs on both branches, so a successful registration switches straight to the
                    // logged-in views.
                    updateViewsAccordingToLoginState();
                }

                @Override
                public void onFailure(Call<UserDto> call, Throwable t) {
                    // Covers network failures; the dialog is created either way but shown only
                    // while an activity is attached, and the views are not refreshed.
                    AlertDialogFragment alertDialogFragment = AlertDialogFragment.create("Błąd", "Wystąpił błąd, spróbuj ponownie później");
                    if (getActivity() != null) {
                        alertDialogFragment.show(getActivity().getSupportFragmentManager(), "asd");
                    }
                }
            });
        } else {
            updateViewsAccordingToLoginState();
        }
    }

    private void updateViewsAccordingToLoginState() {
        // Network callbacks can arrive after the fragment is detached; without this guard
        // getString and the bound views would be used with no host.
        if (isAdded()) {
            if (AccountPreferences.isLoggedIn()) {
                updateViewsForLoggedInUser();
            } else {
                updateViewsForNotLoggedInUser();
            }
        }
    }

    private void updateViewsForLoggedInUser() {
        String userEmail = AccountPreferences.getUserEmail();
        String userToken = AccountPreferences.getUserToken();
        statusText.setText(String.format(getString(R.string.logged_in_as), userEmail));
        signInButton.setVisibility(View.GONE);
        loggedInActionsContainer.setVisibility(View.VISIBLE);
        // Stays disabled until the account data request confirms the account and re-enables it.
        pucharseLicenseButton.setEnabled(false);

        String deviceId = DeviceIdUtil.id(getActivity());
        Callback<UserDto> callback = new Callback<UserDto>() {
            @Override
            public void onResponse(Call<UserDto> call, Response<UserDto> response) {
                if (response.isSuccessful()) {
                    // When the fragment is detached, nothing from the response is stored.
                    if (getActivity() == null) return;

                    UserDto user = response.body();
                    // The server's license end and premium flag overwrite the local values;
                    // updateLicenseEndDate then reads the end time back from AppPreferences.
                    AppPreferences.setLicenseEndTime(user.getAccountEndDate(), getActivity());
                    AppPreferences.setIsPremiumUser(user.isPremium(), getActivity());
                    // views are gone once they have been unbound
                    if (statusText == null) return;
                    statusText.setText(String.format(getString(R.string.logged_in_as), user.getEmail()));
                    signInButton.setVisibility(View.GONE);
                    pucharseLicenseButton.setVisibility(View.VISIBLE);
                    pucharseLicenseButton.setEnabled(true);

                    progressBar.setVisibility(View.GONE);
                    licenseValidToLabel.setText(R.string.license_valid_till);

                    updateLicenseEndDate();
                } else if (response.code() == 401) { // Unauthorized
                    AccountPreferences.logout();
                    if (getActivity() != null) {
                        updateViewsAccordingToLoginState();
                    }
                } else {
                    // Other HTTP errors show a server message and hide the spinner but keep the
                    // stored login.
                    connectionStatus.setVisibility(View.VISIBLE);
                    connectionStatus.setText("Problem z serwerem.\nSpróbuj ponownie później.");
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<UserDto> call, Throwable t) {
                // The failure is reported to Crashlytics as well as the log.
                FirebaseCrashlytics.getInstance().recordException(t);
                Log.e(TAG, "onFailure: " + t.getMessage(), t);
                progressBar.setVisibility(View.GONE);
                connectionStatus.setVisibility(View.VISIBLE);
                connectionStatus.setText("Błąd połączenia z serwerem.\nSpróbuj ponownie później.");
            }
        };
        // The request runs asynchronously, so notifyActivityAboutLogin runs before any response
        // and relies only on the stored credentials.
        Backend.instance().getAccountData(userEmail, userToken, deviceId).enqueue(callback);
        notifyActivityAboutLogin();
    }

    private void notifyActivityAboutLogin() {
        // Hosts that do not implement LoginListener are ignored; AccountActivity uses the call to
        // reveal its next view.
        if (getActivity() instanceof LoginListener) {
            ((LoginListener) getActivity()).onSuccessfulLogin();
        }
    }

    private void updateViewsForNotLoggedInUser() {
        licenseValidToLabel.setText(R.string.demo_license_valid_till);

        long endTime = AppPreferences.getLicenseEndTime(getActivity());
        // -1 means no stored end time, and the end date text is then left as it was.
        if (endTime != -1) {
            Date licenseEndDate = new Date();
            licenseEndDate.setTime(endTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // The long is passed as a Number, which DateFormat formats as epoch milliseconds in
            // the default locale and time zone.
            this.licenseEndDate.setText(sdf.format(endTime));
        }

        statusText.setText(R.string.not_logged_in_explanation);
        signInButton.setVisibility(View.VISIBLE);
        loggedInActionsContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void updateLicenseEndDate() {
        // Reads the value onResponse has just written to AppPreferences.
        Date expirationDate = new Date();
        expirationDate.setTime(AppPreferences.getLicenseEndTime(getActivity()));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        licenseEndDate.setText(sdf.format(expirationDate));
    }
}
