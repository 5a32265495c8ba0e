/*
 * Shows a single image full-screen in a zoomable view. The caller passes the image location as the
 * ARG_PHOTO_PATH string extra, and the activity loads that location as a URI, rotated according to
 * its EXIF orientation.
 */
package pl.welrerex.calendar.schedule;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.base.BaseActivity;
import pl.welrerex.calendar.utils.ActionBarUtils;

public class SinglePhotoActivity extends BaseActivity {

    public static final String ARG_PHOTO_PATH = "photo";

    @BindView(R.id.photo_view)
    SubsamplingScaleImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_photo);
        // Binding must come after setContentView, because R.id.photo_view exists only once the
        // layout is inflated.
        ButterKnife.bind(this);
        ActionBarUtils.showHomeButton(this);

        String photoPath = getIntent().getStringExtra(ARG_PHOTO_PATH);

        // The orientation is set before setImage, so the first render already applies the EXIF
        // rotation.
        imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        imageView.setImage(ImageSource.uri(photoPath));
    }
}
