package pl.welrerex.calendar.widget.scalable;

import pl.welrerex.calendar.widget.small.DayWidget;

/**
 * Resizable home-screen widget. It draws the same day cell as DayWidget; its instances are
 * accepted there by their label, widget_scalable_name.
 */
public class ScalableWidget extends DayWidget {
}
