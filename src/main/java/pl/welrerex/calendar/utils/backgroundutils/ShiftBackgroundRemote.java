package pl.welrerex.calendar.utils.backgroundutils;

import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import pl.welrerex.calendar.R;

public class ShiftBackgroundRemote {

    public ArrayList<Integer> views = new ArrayList<Integer>();
    
    /**
     * Same slice selection as ShiftBackground but holding view ids. Any other value of sliceCount
     * leaves the list empty.
     */
    public ShiftBackgroundRemote(int sliceCount, RemoteViews remoteViews) {
        switch (sliceCount) {
            case 1:
                views.add(R.id.background_all);
                break;
            case 2:
                views.add(R.id.background_left);
                views.add(R.id.background_right);
                break;
            case 3:
                views.add(R.id.background_left);
                views.add(R.id.background_middle);
                views.add(R.id.background_right);
                break;
        }

        for (Integer view : views) {
            remoteViews.setInt(view, "setVisibility", View.VISIBLE);
        }
    }
    
    /**
     * slice indexes the slices left to right. An index past the count chosen in the constructor
     * throws IndexOutOfBoundsException.
     */
    public void set(RemoteViews remoteViews, int slice, int color) {
        remoteViews.setInt(views.get(slice), "setBackgroundColor", color);
    }
}
