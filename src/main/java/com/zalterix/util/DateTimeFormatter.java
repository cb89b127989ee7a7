/*
 * Date helpers: a shared instance tied to the application context formats the member-since text,
 * while static methods give today's date as text and parse ISO 8601 strings.
 */
package com.zalterix.util;

import android.content.Context;

import com.zalterix.amino.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeFormatter {
    static DateTimeFormatter instance;
    final Context context;

    DateTimeFormatter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DateTimeFormatter getInstance(Context context) {
        // The instance is rebuilt only when the application context changes, and it keeps the
        // application context, never an activity.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DateTimeFormatter(context);
        }
        return instance;
    }

    // the local date, as yyyy-MM-dd
    public static String today() {
        // Uses the device's default time zone, so the value turns over at local midnight.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static Date parseISO8601(String text) {
        if (text == null) {
            return null;
        }
        // Patterns are tried in order. DateFormat.parse may leave trailing text unread, so a
        // string matching neither full pattern still yields its date at midnight UTC through the
        // last one.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            // A new format per attempt means concurrent callers share no SimpleDateFormat state.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // the next pattern
            }
        }
        return null;
    }

    public String memberSinceDate(Date date) {
        if (date == null) {
            return "";
        }
        // Formats the date in the default locale's medium style.
        return context.getString(R.string.member_since, DateFormat.getDateInstance(DateFormat.MEDIUM).format(date));
    }
}
