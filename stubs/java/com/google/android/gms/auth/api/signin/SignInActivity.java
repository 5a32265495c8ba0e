/*
 * Stand-in for Google's account chooser: the user types an address; the result intent carries it
 * and an id token "stand-in-id-token:<address>", the form the backend stand-in
 * (stubs/backend/BackendStandIn.java) accepts for that address. Back cancels.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SignInActivity extends Activity {
    static final String EXTRA_REQUEST_EMAIL = "signin.request.email";
    static final String EXTRA_REQUEST_ID_TOKEN = "signin.request.id.token";
    static final String EXTRA_EMAIL = "signin.email";
    static final String EXTRA_ID_TOKEN = "signin.id.token";
    public static final String ID_TOKEN_PREFIX = "stand-in-id-token:";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Google");

        EditText emailEdit = new EditText(this);
        emailEdit.setId(android.R.id.edit);
        emailEdit.setHint("Adres e-mail konta Google");
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        Button signInButton = new Button(this);
        signInButton.setId(android.R.id.button1);
        signInButton.setText("Zaloguj");
        signInButton.setOnClickListener(v -> {
            String email = emailEdit.getText().toString().trim();
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailEdit.setError("Nieprawidłowy adres e-mail");
                return;
            }
            Intent result = new Intent();
            if (getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
                result.putExtra(EXTRA_EMAIL, email);
            }
            if (getIntent().getBooleanExtra(EXTRA_REQUEST_ID_TOKEN, false)) {
                result.putExtra(EXTRA_ID_TOKEN, ID_TOKEN_PREFIX + email);
            }
            setResult(RESULT_OK, result);
            finish();
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(emailEdit);
        layout.addView(signInButton);
        setContentView(layout);
    }
}
