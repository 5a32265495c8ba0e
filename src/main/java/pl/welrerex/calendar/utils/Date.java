package pl.welrerex.calendar.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import pl.welrerex.calendar.backend.Backend;

/**
 * A java.util.Date whose text is in Backend.DATE_FORMAT, so a Retrofit form field (which sends
 * toString()) carries a date the backend parses.
 */
public class Date extends java.util.Date {
    @Override
    public String toString() {
        return new SimpleDateFormat(Backend.DATE_FORMAT, Locale.US).format(this);
    }
}
