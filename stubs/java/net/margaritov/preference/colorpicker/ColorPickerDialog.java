/*
 * Stand-in for net.margaritov.preference.colorpicker.ColorPickerDialog (android-ColorPickerPreference
 * by Sergey Margaritov), which is not served on Maven Central. Instead of a colour wheel it shows
 * the current colour and a grid of swatches (twelve hues in three shades, and greys); tapping one
 * hands its opaque ARGB int to the listener and closes the dialog.
 */
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int COLUMNS = 6;

    private OnColorChangedListener listener;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        setTitle("Wybierz kolor");

        int padding = dp(12);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        TextView currentLabel = new TextView(context);
        currentLabel.setText("Obecny kolor");
        content.addView(currentLabel);
        LinearLayout currentRow = new LinearLayout(context);
        currentRow.addView(createSwatch(initialColor));
        content.addView(currentRow);

        TextView paletteLabel = new TextView(context);
        paletteLabel.setText("Nowy kolor");
        paletteLabel.setPadding(0, padding, 0, 0);
        content.addView(paletteLabel);

        List<Integer> palette = createPalette();
        LinearLayout row = null;
        for (int i = 0; i < palette.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                content.addView(row);
            }
            row.addView(createSwatch(palette.get(i)));
        }

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(content);
        setContentView(scrollView);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private View createSwatch(final int color) {
        View swatch = new View(getContext());
        swatch.setBackgroundColor(color);
        swatch.setContentDescription(String.format("#%08X", color));
        swatch.setOnClickListener(v -> {
            if (listener != null) {
                listener.onColorChanged(color);
            }
            dismiss();
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(40), dp(40));
        params.setMargins(dp(3), dp(3), dp(3), dp(3));
        swatch.setLayoutParams(params);
        return swatch;
    }

    /**
     * Twelve hues 30 degrees apart in a light, a full and a dark shade, then six greys.
     */
    private static List<Integer> createPalette() {
        float[][] shades = {{0.35f, 1f}, {0.85f, 0.95f}, {0.9f, 0.55f}};
        List<Integer> colors = new ArrayList<>();
        for (float[] shade : shades) {
            for (int hue = 0; hue < 360; hue += 30) {
                colors.add(Color.HSVToColor(new float[]{hue, shade[0], shade[1]}));
            }
        }
        for (int grey = 0; grey < 6; grey++) {
            colors.add(Color.HSVToColor(new float[]{0f, 0f, grey / 5f}));
        }
        return colors;
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
