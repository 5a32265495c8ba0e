/*
 * Two result launchers, one for the camera and one for the picker, both end in savePhoto.
 * savePhoto stores the bitmap through the helper and then opens it with showPhoto. onCreate reads
 * month and year, builds the helper for the first day of that month and fixes the camera's output
 * file. The buttons then start takePhoto, the picker or showPhoto. showPhoto looks the file up by
 * name and shows a toast when none is there.
 */
package pl.welrerex.calendar.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.TimeZone;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.ShiftCalendarApplication;
import pl.welrerex.calendar.base.BaseActivity;
import pl.welrerex.calendar.schedule.SinglePhotoActivity;

/**
 * Takes or picks a photo of the paper schedule of one month, saves it through
 * PhotoOfScheduleActivityHelper as "M-YYYY" and shows it in SinglePhotoActivity. The month (1–12)
 * and year arrive in the extras.
 */
public class PhotoOfScheduleActivity extends BaseActivity {

    /**
     * Keys of the Intent extras; when one is absent, the current month or year is used.
     */
    public static final String EXTRA_MONTH = "extra.month";
    public static final String EXTRA_YEAR = "extra.year";

    /**
     * The camera writes into this cache folder through the FileProvider declared in the manifest
     * under "<package>.fileprovider" (res/xml/share_file_paths).
     */
    private static final String CAMERA_DIRECTORY = "schedule_photos";
    /**
     * With one fixed file name, each new capture overwrites the previous one in the cache.
     */
    private static final String CAMERA_FILE_NAME = "camera.jpg";

    private int month;
    private int year;
    private PhotoOfScheduleActivityHelper photoHelper;
    private File cameraFile;

    /**
     * Registered as field initializers, so before the activity starts, which the Activity Result
     * API requires. The camera contract reports whether the picture was written.
     */
    private final ActivityResultLauncher<Uri> takePhotoLauncher = registerForActivityResult(
            new ActivityResultContracts.TakePicture(), taken -> {
                // Boolean.TRUE.equals treats a null result like false.
                if (Boolean.TRUE.equals(taken)) {
                    // decodeFile returns null for a missing or unreadable file, and savePhoto
                    // turns that into the not-saved toast.
                    savePhoto(BitmapFactory.decodeFile(cameraFile.getPath()));
                }
            });

    private final ActivityResultLauncher<String> pickPhotoLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(), uri -> {
                // A null uri means the user left the picker without choosing anything.
                if (uri != null) {
                    savePhoto(decodePickedPhoto(uri));
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_of_schedule);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        DateTime today = DateTime.today(TimeZone.getDefault());
        month = getIntent().getIntExtra(EXTRA_MONTH, today.getMonth());
        year = getIntent().getIntExtra(EXTRA_YEAR, today.getYear());
        photoHelper = new PhotoOfScheduleActivityHelper(DateTime.forDateOnly(year, month, 1), getContentResolver());
        // The file lies inside getCacheDir(), which the camera app reaches only through the
        // content Uri built in takePhoto.
        cameraFile = new File(new File(getCacheDir(), CAMERA_DIRECTORY), CAMERA_FILE_NAME);

        TextView title = (TextView) findViewById(R.id.photo_of_schedule_title);
        title.setText(getString(R.string.photo_of_schedule_for, month, year));

        findViewById(R.id.take_photo_button).setOnClickListener(v -> takePhoto());
        findViewById(R.id.pick_photo_button).setOnClickListener(v -> {
            try {
                pickPhotoLauncher.launch("image/*");
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.no_gallery_application, Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.show_photo_button).setOnClickListener(v -> showPhoto());
    }

    private void takePhoto() {
        // The folder must exist before the camera writes into it; mkdirs does nothing when it is
        // already there.
        cameraFile.getParentFile().mkdirs();
        // The authority must match the FileProvider entry in the manifest, or getUriForFile throws
        // IllegalArgumentException.
        Uri outputUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        try {
            takePhotoLauncher.launch(outputUri);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_camera_application, Toast.LENGTH_SHORT).show();
        }
    }

    private Bitmap decodePickedPhoto(Uri uri) {
        // A failing open or read lands in the catch below, so savePhoto receives null and shows
        // the not-saved toast.
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void savePhoto(Bitmap bitmap) {
        // A null bitmap never reaches the helper, and the photo is shown only when the helper
        // reports success.
        if (bitmap != null && photoHelper.savePhotoToExternalStorage(bitmap)) {
            showPhoto();
        } else {
            Toast.makeText(this, R.string.photo_not_saved, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The saved photo lies where the share menu's "schedule" row looks for it: "M-YYYY.jpg" in
     * the photo directory, without zero padding.
     */
    private void showPhoto() {
        // The path is rebuilt from month and year, so any photo already saved for this month is
        // found, not just one saved in this session.
        File photoFile = new File(ShiftCalendarApplication.PHOTO_DIRECTORY, String.format("%d-%d", month, year) + ".jpg");
        if (photoFile.exists()) {
            Intent intent = new Intent(this, SinglePhotoActivity.class);
            intent.putExtra(SinglePhotoActivity.ARG_PHOTO_PATH, photoFile.getAbsolutePath());
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.missing_schedule_image, Toast.LENGTH_LONG).show();
        }
    }
}
