/*
 * Stand-in for tslamic.github.io.adn.DeviceNames (android-device-names), which is not served on
 * Maven Central. The library looks the device up in a table of market names; this stand-in builds
 * the name from android.os.Build (manufacturer and model) and uses the fallback when the model is
 * unknown.
 */
package tslamic.github.io.adn;

import android.os.Build;

import java.util.Locale;

public final class DeviceNames {

    private DeviceNames() {
    }

    public static String getCurrentDeviceName(String fallback) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model == null || model.isEmpty()) {
            return fallback;
        }
        if (manufacturer == null || manufacturer.isEmpty()
                || model.toLowerCase(Locale.ROOT).startsWith(manufacturer.toLowerCase(Locale.ROOT))) {
            return model;
        }
        return manufacturer.substring(0, 1).toUpperCase(Locale.ROOT) + manufacturer.substring(1) + " " + model;
    }
}
