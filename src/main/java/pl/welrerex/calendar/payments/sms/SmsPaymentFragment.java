/*
 * Fragment for payment by SMS: it inflates its layout, binds the send button through ButterKnife,
 * and on a tap tries to start a messaging app. If no app can handle the request, it shows a toast
 * instead.
 */
package pl.welrerex.calendar.payments.sms;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.base.BaseFragment;

/**
 * Payment by SMS: the button opens the SMS app. The code names no number or text, so the message
 * starts empty.
 */
public class SmsPaymentFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_type_sms, container, false);
        // Binding has to follow inflation, because it wires sendSmsButtonPressed to the send_sms
        // view inside this layout.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.send_sms)
    public void sendSmsButtonPressed() {
        try {
            // ACTION_SENDTO with the bare "smsto:" scheme asks for an app that can write an SMS,
            // with no recipient filled in.
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app handles the intent; without this catch, startActivity
            // would throw and crash the screen.
            Toast.makeText(getContext(), R.string.payment_sms_no_app, Toast.LENGTH_LONG).show();
        }
    }
}
