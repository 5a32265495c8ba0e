/*
 * Shows the Google payment screen by inflating its layout; it has no other behaviour.
 */
package pl.welrerex.calendar.payments.google;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.base.BaseFragment;

public class GooglePaymentFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_type_google, container, false);
    }
}
