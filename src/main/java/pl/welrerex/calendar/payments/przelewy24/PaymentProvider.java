/*
 * Builds the direct-transfer parameters for one Przelewy24 payment. Only the session id comes from
 * the caller; the e-mail is read from AccountPreferences on each call, and every other field is
 * fixed here.
 */
package pl.welrerex.calendar.payments.przelewy24;

import javax.inject.Inject;

import pl.welrerex.calendar.account.AccountPreferences;
import pl.przelewy24.p24lib.transfer.direct.TransactionParams;
import pl.przelewy24.p24lib.transfer.direct.TrnDirectParams;

public class PaymentProvider {
    /**
     * Passed unchanged to the builder's amount() for every transaction.
     */
    public static final int AMOUNT = 800;

    @Inject
    public PaymentProvider() {
    }

    /**
     * Call only after the backend has issued a session id. Reading the e-mail here, rather than
     * once, means each payment carries whatever account is stored at that moment.
     */
    public TrnDirectParams provide(String sessionId) {
        return TrnDirectParams.create(
                new TransactionParams.Builder()
                        .merchantId(0)
                        .crc("YOUR_P24_CRC")
                        .sessionId(sessionId)
                        .amount(AMOUNT)
                        .currency("PLN")
                        .description("Zakup licencji rocznej")
                        .email(AccountPreferences.getUserEmail())
                        .country("PL")
                        .language("pl")
                        .urlStatus("http://203.0.113.1:8080/api/payment/confirm/")
                        .transferLabel("Licencja Kalend. Zm.")
                        .channel(3)
                        .method(2)
                        .build()
        );
    }
}
