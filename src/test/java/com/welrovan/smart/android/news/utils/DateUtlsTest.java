/*
 * Checks DateUtlsKt: toSmartTime turns a "yyyy-MM-dd'T'HH:mm:ss" stamp into a relative label, and
 * getLang picks the language from preferences. Expected labels are built with SimpleDateFormat in
 * the default locale from the same Date, so they match whatever the clock reads when the test
 * runs.
 */
package com.welrovan.smart.android.news.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DateUtlsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Date ago(long minutes) {
        // A negative count of minutes gives a time in the future, as smart(ago(-30)) uses.
        return new Date(System.currentTimeMillis() - minutes * 60_000L);
    }

    private String smart(Date date) {
        // The stamp carries no zone or milliseconds, so it is read in the default zone and
        // truncated to whole seconds.
        String stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(date);
        return DateUtlsKt.toSmartTime(stamp, context);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    @Test
    public void smartTimeFollowsTheAgeOfTheStamp() {
        assertEquals("Just now", smart(new Date()));
        // A stamp thirty minutes ahead still reads as "Just now".
        assertEquals("Just now", smart(ago(-30)));
        assertEquals("5 min ago", smart(ago(5)));
        // 90 minutes gives "1 hr ago", so partial hours are dropped rather than rounded up.
        assertEquals("1 hr ago", smart(ago(90)));
        assertEquals("3 hrs ago", smart(ago(3 * 60 + 5)));
        Date yesterday = ago(30 * 60);
        assertEquals("Yesterday " + format("hh:mm a", yesterday), smart(yesterday));
        Date weekday = ago(3 * 24 * 60 + 5);
        assertEquals(format("EEEE hh:mm a", weekday), smart(weekday));
        Date lastWeek = ago(8 * 24 * 60);
        Calendar cal = Calendar.getInstance();
        cal.setTime(lastWeek);
        // The year shows only when the stamp falls in an earlier calendar year, so the expected
        // pattern depends on the run date.
        boolean sameYear = cal.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(format(sameYear ? "dd MMM hh:mm a" : "dd MMM yyyy hh:mm a", lastWeek), smart(lastWeek));
        Date longAgo = ago(400L * 24 * 60);
        assertEquals(format("dd MMM yyyy hh:mm a", longAgo), smart(longAgo));
    }

    @Test
    public void unparsableStampIsReturnedAsIs() {
        // Text the pattern cannot parse comes back unchanged instead of throwing.
        assertEquals("yesterday-ish", DateUtlsKt.toSmartTime("yesterday-ish", context));
    }

    @Test
    public void newsLanguageWinsOverTheAppLanguage() {
        // With no stored preference the language is "en".
        assertEquals("en", DateUtlsKt.getLang(context));
        context.getSharedPreferences("pref_language", Context.MODE_PRIVATE).edit()
                .putString("key_language", "fr").commit();
        assertEquals("fr", DateUtlsKt.getLang(context));
        // A language set through setNewsLanguage takes precedence over "key_language" in
        // "pref_language".
        DateUtlsKt.setNewsLanguage(context, "hi");
        assertEquals("hi", DateUtlsKt.getLang(context));
    }
}
