/*
 * Intro slide with a switch that stores the auto-backup preference. Turning it on first makes sure
 * write-storage permission is held on older Android versions. If the permission is denied, the
 * switch is turned back off, which also stores the disabled value.
 */
package pl.welrerex.calendar.intro;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import pl.welrerex.calendar.AppPreferences;
import pl.welrerex.calendar.R;
import pl.welrerex.calendar.base.BaseFragment;

public class IntroAutoBackupFragment extends BaseFragment {

    /**
     * Matched in onRequestPermissionsResult to recognise this fragment's own request.
     */
    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_MEMORY = 11;

    @BindView(R.id.switch_backup)
    protected SwitchCompat switchCompat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_auto_backup, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is attached only after onCreateView has bound switchCompat.
        setupSwitchAction();
    }

    private void setupSwitchAction() {
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkPermissionAndEnableBackup();
                } else {
                    disableAutoBackup();
                }
            }
        });
    }

    private void checkPermissionAndEnableBackup() {
        // Below API level 30 (R) the permission must be granted first. On R and later, or when it
        // is already granted, backup is enabled at once.
        if (Build.VERSION.SDK_INT < VERSION_CODES.R
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The fragment's requestPermissions is used, so the answer is delivered to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_EXTERNAL_MEMORY);
        } else {
            enableAutoBackup();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_WRITE_EXTERNAL_MEMORY) {
            // An empty grantResults array, such as from an interrupted request, is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enableAutoBackup();
            } else {
                // Unchecking fires the switch listener with false, which calls disableAutoBackup,
                // so the stored preference ends up false.
                switchCompat.setChecked(false);
            }
        }
    }

    private void enableAutoBackup() {
        AppPreferences.setAutoBackupEnabled(getActivity(), true);
    }

    private void disableAutoBackup() {
        AppPreferences.setAutoBackupEnabled(getActivity(), false);
    }

}
