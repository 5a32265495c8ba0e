/*
 * Stand-in for the Przelewy24 SDK's transfer screen. No payment service is reached: every
 * transfer ends unpaid, answered as cancelled (RESULT_CANCELED), so no licence is ever bought here.
 */
package pl.przelewy24.p24lib.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import pl.przelewy24.p24lib.transfer.direct.TrnDirectParams;

public class TransferActivity extends Activity {

    public static Intent getIntentForTrnDirect(Context context, TrnDirectParams params) {
        return new Intent(context, TransferActivity.class).putExtras(params.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "Przelewy24: płatność " + getIntent().getStringExtra("sessionId")
                + " nie została opłacona", Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
