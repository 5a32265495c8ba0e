/*
 * Binds SinglePhotoActivity's imageView field for ButterKnife. The constructor finds
 * R.id.photo_view under a source view and assigns it to the field. unbind clears both the field
 * and the stored target, and it may run only once.
 */
package pl.welrerex.calendar.schedule;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import pl.welrerex.calendar.R;

public class SinglePhotoActivity_ViewBinding implements Unbinder {
    private SinglePhotoActivity target;

    @UiThread
    public SinglePhotoActivity_ViewBinding(SinglePhotoActivity target) {
        // With no source given, the search runs over the window's decor view, so the layout must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SinglePhotoActivity_ViewBinding(SinglePhotoActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the view is missing or has another type. The quoted text
        // names the field in that error.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'imageView'", SubsamplingScaleImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SinglePhotoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so a second unbind reaches the IllegalStateException above.
        this.target = null;

        target.imageView = null;
    }
}
