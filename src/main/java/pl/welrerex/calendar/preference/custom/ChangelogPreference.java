/*
 * A settings entry that opens the changelog screen when tapped. Its four constructors only pass
 * their arguments on to Preference, so it can be declared in preference XML with any mix of
 * attributes and styles.
 */
package pl.welrerex.calendar.preference.custom;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.preference.Preference;

import pl.welrerex.calendar.changelog.ChangelogActivity;

public class ChangelogPreference extends Preference {
    public ChangelogPreference(
            Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ChangelogPreference(
            Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChangelogPreference(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangelogPreference(Context context) {
        super(context);
    }

    /**
     * Tapping starts ChangelogActivity from the preference's own context. No value is read or
     * stored for this entry.
     */
    @Override
    protected void onClick() {
        Intent intent = new Intent(getContext(), ChangelogActivity.class);
        getContext().startActivity(intent);
    }
}
