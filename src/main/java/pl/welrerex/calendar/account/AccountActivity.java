/*
 * Hosts the login layout and shows a "next" view only after a login is reported through
 * LoginListener and only when the launching intent asked for it. Clicking that view returns
 * RESULT_OK to the caller and closes the activity.
 */
package pl.welrerex.calendar.account;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.base.BaseActivity;
import pl.welrerex.calendar.utils.ActionBarUtils;

public class AccountActivity extends BaseActivity implements LoginListener {
    public final static String EXTRA_SHOW_NEXT_AFTER_LOGIN = "extra.show.next.after.login";

    @BindView(R.id.next) View nextButton;

    private boolean showNextAfterLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The extra defaults to false, so a caller that omits it never gets the next view shown by
        // onSuccessfulLogin.
        showNextAfterLogin = getIntent().getBooleanExtra(EXTRA_SHOW_NEXT_AFTER_LOGIN, false);

        ButterKnife.bind(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The helper's boolean result tells the framework whether this item was consumed.
        return ActionBarUtils.setupCloseActivityOnBack(this, item);
    }

    @Override
    public void onSuccessfulLogin() {
        // When the flag is false the next view keeps whatever visibility the layout gives it.
        if (showNextAfterLogin) {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.next)
    void onNextClicked() {
        setResult(RESULT_OK);
        finish();
    }
}
