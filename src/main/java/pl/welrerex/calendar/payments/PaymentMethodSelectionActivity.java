package pl.welrerex.calendar.payments;

import android.os.Bundle;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.base.BaseActivity;

/**
 * Lists the ways to buy the licence: its layout hosts GooglePaymentFragment,
 * Przelewy24PaymentFragment and SmsPaymentFragment.
 */
public class PaymentMethodSelectionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.payment_method_selection_title);
        setContentView(R.layout.activity_payment_method_selection);
    }
}
