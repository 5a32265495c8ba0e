/*
 * Serves as the intro entry point. On a later run it routes straight to the main screen or the
 * account screen. On the first run it shows four slides: account, auto backup, terms and shift
 * selection. For a returning user, updateLicense only enqueues a network call. The hasValidLicense
 * check that follows therefore reads the values saved before this refresh completes. The refreshed
 * values are written for the next check.
 */
package pl.welrerex.calendar.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.paolorotolo.appintro.AppIntro2;

import pl.welrerex.calendar.AppPreferences;
import pl.welrerex.calendar.MainActivity;
import pl.welrerex.calendar.R;
import pl.welrerex.calendar.account.AccountActivity;
import pl.welrerex.calendar.account.AccountPreferences;
import pl.welrerex.calendar.backend.Backend;
import pl.welrerex.calendar.backend.dto.UserDto;
import pl.welrerex.calendar.utils.DeviceIdUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppIntroActivity extends AppIntro2 {

    @BindView(R.id.next)
    View nextButton;

    @Override
    public void init(Bundle savedInstanceState) {
        // The first-run flag is cleared by onDonePressed and by IntroShiftSelectionFragment when
        // the user picks a shift.
        if (!AppPreferences.isFirstRun(this)) {
            updateLicense();
            if (AppPreferences.hasValidLicense(this)) {
                loadMainActivity();
            } else {
                loadAccountActivity();
            }
        } else {
            setFadeAnimation();

            addSlide(new IntroAccountFragment());
            addSlide(new IntroAutoBackupFragment());
            addSlide(new IntroTermsFragment());
            addSlide(new IntroShiftSelectionFragment());
        }

        // Binding runs on both paths, so nextButton is looked up even when the activity is about
        // to finish.
        ButterKnife.bind(this);
    }

    private void updateLicense() {
        // Without a logged-in account no request is made and the stored license values stay as
        // they are.
        if (!AccountPreferences.isLoggedIn()) {
            return;
        }

        String userEmail = AccountPreferences.getUserEmail();
        String token = AccountPreferences.getUserToken();
        String deviceId = DeviceIdUtil.id(this);

        // The call runs asynchronously. Its callback writes the license end time and premium flag
        // into AppPreferences.
        Backend.instance().getAccountData(userEmail, token, deviceId).enqueue(new Callback<UserDto>() {
            @Override
            public void onResponse(Call<UserDto> call, Response<UserDto> response) {
                if (response.isSuccessful()) {
                    UserDto userDto = response.body();
                    AppPreferences.setLicenseEndTime(userDto.getAccountEndDate(), AppIntroActivity.this);
                    AppPreferences.setIsPremiumUser(userDto.isPremium(), AppIntroActivity.this);
                } else if (response.code() == 401) {
                    AccountPreferences.logout();
                }
            }

            @Override
            public void onFailure(Call<UserDto> call, Throwable t) {
            }
        });
    }

    private void loadAccountActivity() {
        startActivity(new Intent(this, AccountActivity.class));
        finish();
    }

    @Override
    public void onSlideChanged() {
        // Hides the done button after each slide change. The intro is finished from the shift
        // selection slide, which clears the first-run flag itself.
        doneButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDonePressed() {
        // Clearing the flag makes the next launch take the returning-user path in init.
        AppPreferences.setIsFirstRun(this, false);
        loadMainActivity();
    }

    private void loadMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Called by IntroAccountFragment after a successful login to advance to the next slide.
     */
    public void performClickOnNextButton() {
        nextButton.callOnClick();
    }

    @Override
    public void onNextPressed() {
    }
}
