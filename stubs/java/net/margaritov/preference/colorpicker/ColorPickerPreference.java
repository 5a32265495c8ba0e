/*
 * Stand-in for net.margaritov.preference.colorpicker.ColorPickerPreference
 * (android-ColorPickerPreference by Sergey Margaritov), which is not served on Maven Central. A
 * framework android.preference.Preference (ColorPreferenceActivity uses the framework preference
 * screen) that shows its colour as a swatch, opens ColorPickerDialog on a tap and, when the change
 * listener accepts, keeps the picked colour and persists it as an int under its key.
 */
package net.margaritov.preference.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("deprecation")
public class ColorPickerPreference extends Preference {

    private int value = Color.BLACK;

    public ColorPickerPreference(Context context) {
        super(context);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getColor(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup widgetFrame = view.findViewById(android.R.id.widget_frame);
        if (widgetFrame != null) {
            int size = Math.round(32 * getContext().getResources().getDisplayMetrics().density);
            View swatch = new View(getContext());
            swatch.setBackgroundColor(value);
            widgetFrame.removeAllViews();
            widgetFrame.addView(swatch, size, size);
            widgetFrame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onClick() {
        ColorPickerDialog dialog = new ColorPickerDialog(getContext(), value);
        dialog.setOnColorChangedListener(color -> {
            if (callChangeListener(color)) {
                value = color;
                persistInt(color);
                notifyChanged();
            }
        });
        dialog.show();
    }
}
