package pl.welrerex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import pl.welrerex.calendar.intro.AppIntroActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartStoresTrialEndAndShowsIntro() {
        ShiftCalendarApplication app = (ShiftCalendarApplication) RuntimeEnvironment.getApplication();
        long days = app.getResources().getInteger(R.integer.demo_licence_time_days);
        long end = AppPreferences.getLicenseEndTime(app);
        assertTrue(Math.abs(end - System.currentTimeMillis() - days * 86_400_000L) < 60_000L);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppIntroActivity.class.getName(), launch.getComponent().getClassName());
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, launch).setup().get();
        // A first run stays on the intro slides.
        assertEquals(null, Shadows.shadowOf(intro).getNextStartedActivity());
    }
}
