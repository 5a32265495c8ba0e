/*
 * Stand-in for the Przelewy24 SDK's TransactionParams: the transaction's fields, kept in a Bundle
 * that travels in the transfer intent.
 */
package pl.przelewy24.p24lib.transfer.direct;

import android.os.Bundle;

public class TransactionParams {
    final Bundle values;

    private TransactionParams(Bundle values) {
        this.values = values;
    }

    public static class Builder {
        private final Bundle values = new Bundle();

        public Builder merchantId(int merchantId) {
            values.putInt("merchantId", merchantId);
            return this;
        }

        public Builder crc(String crc) {
            values.putString("crc", crc);
            return this;
        }

        public Builder sessionId(String sessionId) {
            values.putString("sessionId", sessionId);
            return this;
        }

        public Builder amount(int amount) {
            values.putInt("amount", amount);
            return this;
        }

        public Builder currency(String currency) {
            values.putString("currency", currency);
            return this;
        }

        public Builder description(String description) {
            values.putString("description", description);
            return this;
        }

        public Builder email(String email) {
            values.putString("email", email);
            return this;
        }

        public Builder country(String country) {
            values.putString("country", country);
            return this;
        }

        public Builder language(String language) {
            values.putString("language", language);
            return this;
        }

        public Builder urlStatus(String urlStatus) {
            values.putString("urlStatus", urlStatus);
            return this;
        }

        public Builder transferLabel(String transferLabel) {
            values.putString("transferLabel", transferLabel);
            return this;
        }

        public Builder channel(int channel) {
            values.putInt("channel", channel);
            return this;
        }

        public Builder method(int method) {
            values.putInt("method", method);
            return this;
        }

        public TransactionParams build() {
            return new TransactionParams(values);
        }
    }
}
