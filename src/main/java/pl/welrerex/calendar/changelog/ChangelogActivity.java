package pl.welrerex.calendar.changelog;

import android.os.Bundle;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.base.BaseActivity;
import pl.welrerex.calendar.utils.ActionBarUtils;

/**
 * Shows the changes of this version, read from the changelog_text resource. Up or Back closes it.
 */
public class ChangelogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changelog);
        setTitle(R.string.changelog_title);
        ActionBarUtils.showHomeButton(this);
    }
}
