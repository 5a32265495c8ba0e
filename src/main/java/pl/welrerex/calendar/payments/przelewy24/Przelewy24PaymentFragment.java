/*
 * Runs the Przelewy24 purchase flow from a single button. A click shows a progress dialog and asks
 * the backend for a session id for the stored user. On success, PaymentProvider turns that id into
 * transfer parameters, and TransferActivity is started for a result. A RESULT_OK reply shows a
 * thanks dialog whose button closes the hosting activity. Any HTTP error or network failure ends
 * in an error dialog instead. paymentProvider is injected in onCreate, so it is set before any
 * click can reach proceedPaymentWithSessionId.
 */
package pl.welrerex.calendar.payments.przelewy24;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;

import javax.inject.Inject;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.account.AccountPreferences;
import pl.welrerex.calendar.backend.Backend;
import pl.welrerex.calendar.backend.dto.PaymentDto;
import pl.welrerex.calendar.base.BaseFragment;
import pl.welrerex.calendar.dialogfragment.AlertDialogFragment;
import pl.welrerex.calendar.view.ProgressDialogFragment;
import pl.przelewy24.p24lib.transfer.TransferActivity;
import pl.przelewy24.p24lib.transfer.direct.TrnDirectParams;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Przelewy24PaymentFragment extends BaseFragment {

    private static final String TAG = "Przelewy24Payment";

    private static final int REQUEST_CODE = 25;

    @Inject
    PaymentProvider paymentProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the button can be pressed, because proceedPaymentWithSessionId
        // dereferences paymentProvider.
        getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_type_przelewy24, container, false);
        // Wires the buy_with_przelewy24 click to buyWithPrzelewy24 through the matching view
        // binding class.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.buy_with_przelewy24)
    public void buyWithPrzelewy24() {
        // Shown before the request so it covers the whole round trip; each callback branch
        // dismisses it.
        ProgressDialogFragment progressDialog = ProgressDialogFragment.create(null, "Łączenie z serwerem");
        progressDialog.show(getFragmentManager(), "progress_dialog");

        long userId = AccountPreferences.getUserId();
        // Leaves a Crashlytics breadcrumb, so a later crash report shows which user started a
        // payment.
        FirebaseCrashlytics.getInstance().log("Przelewy24PaymentFragment.buyWithPrzelewy24 UserId: " + userId);
        Call<PaymentDto> call = Backend.instance().generateSessionId(userId);
        // The request runs asynchronously; Retrofit on Android delivers these callbacks on the
        // main thread, so they may touch dialogs directly.
        call.enqueue(new Callback<PaymentDto>() {
            @Override
            public void onResponse(Call<PaymentDto> call, Response<PaymentDto> response) {
                if (response.isSuccessful()) {
                    // A successful response is expected to carry a body; the transfer screen is
                    // launched before the progress dialog goes away.
                    proceedPaymentWithSessionId(response.body().getUuid());
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    // For a non-2xx reply, the text shown is the reason phrase from the raw HTTP
                    // status line.
                    AlertDialogFragment.create("Błąd", "Wystąpił błąd: " + response.raw().message())
                            .show(getFragmentManager(), "error_dialog");
                }
            }

            @Override
            public void onFailure(Call<PaymentDto> call, Throwable t) {
                // dismissAllowingStateLoss does not throw if the fragment's state was already
                // saved when the failure arrives.
                progressDialog.dismissAllowingStateLoss();
                AlertDialogFragment.create("Błąd", "Wystąpił błąd: " + t.getMessage())
                        .show(getFragmentManager(), "error_dialog");
                t.printStackTrace();
            }
        });
    }

    /**
     * Any exception from building the parameters or starting the activity is only recorded to
     * Crashlytics. The caller still dismisses the progress dialog afterwards, so the user sees no
     * error.
     */
    private void proceedPaymentWithSessionId(String sessionId) {
        try {
            TrnDirectParams trnDirectParams = paymentProvider.provide(sessionId);
            Intent intent = TransferActivity.getIntentForTrnDirect(getContext(), trnDirectParams);
            // REQUEST_CODE lets onActivityResult recognise the reply from this transfer.
            startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed transfers, and results for other requests, are ignored here.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Confirming the dialog finishes the host activity; requireNonNull throws if the
            // fragment is no longer attached by then.
            DialogInterface.OnClickListener clickListener = (dialog, which) -> Objects.requireNonNull(getActivity()).finish();
            AlertDialogFragment.create("Sukces!", "Płatność przebiegła pomyślnie. Dzięki!", clickListener)
                    .show(getActivity().getSupportFragmentManager(), "thanks_dialog");
        }
    }
}
