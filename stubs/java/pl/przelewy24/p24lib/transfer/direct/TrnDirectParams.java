/*
 * Stand-in for the Przelewy24 SDK's TrnDirectParams: a direct transfer of one transaction.
 */
package pl.przelewy24.p24lib.transfer.direct;

import android.os.Bundle;

public class TrnDirectParams {
    private final TransactionParams transactionParams;

    private TrnDirectParams(TransactionParams transactionParams) {
        this.transactionParams = transactionParams;
    }

    public static TrnDirectParams create(TransactionParams transactionParams) {
        return new TrnDirectParams(transactionParams);
    }

    public Bundle toBundle() {
        return new Bundle(transactionParams.values);
    }
}
