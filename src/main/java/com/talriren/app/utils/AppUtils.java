package com.talriren.app.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The logged-in user (id, client token, name, image) in a preferences file of its own, apart from
 * TinyDB. Getters give "" when unset. Plus the static date, number, text, locale, location,
 * broadcast and calendar helpers the screens use.
 */
public class AppUtils {

    public enum ISSUE_TYPE {
        question, answer, issue, service, parent_service
    }

    private static final String PREFS = "talriren_login";
    private static final String KEY_USER_ID = "login_user_id";
    private static final String KEY_TOKEN = "client_token";
    private static final String KEY_NAME = "name";
    private static final String KEY_IMAGE = "image";

    private final SharedPreferences preferences;

    public AppUtils(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getLoginuserid() {
        return preferences.getString(KEY_USER_ID, "");
    }

    public void setLoginuserid(String id) {
        preferences.edit().putString(KEY_USER_ID, id).apply();
    }

    public String getToken() {
        return preferences.getString(KEY_TOKEN, "");
    }

    public void setToken(String token) {
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public void setName(String name) {
        preferences.edit().putString(KEY_NAME, name).apply();
    }

    public void setImage(String image) {
        preferences.edit().putString(KEY_IMAGE, image).apply();
    }

    /**
     * Stores the session of a sign-in reply's details, for the e-mail and the social sign-ins:
     * TinyDB's login keys, then this store's user id, token, name and image.
     */
    public static void storeSession(Context context, JSONObject details) throws JSONException {
        String userId = details.getString("client_id");
        String token = details.getString("token");
        String clientName = details.getString("client_name_cookie");
        String avatar = details.getString("avatar");
        String phone = details.getString("contact_phone");
        boolean isMobileVerified = details.optBoolean("is_verified_mobile");

        TinyDB tinyDB = new TinyDB(context);
        tinyDB.putBoolean("isLoggedIn", true);
        tinyDB.putString("token", token);
        tinyDB.putString("name", clientName);
        tinyDB.putString("profile_image", avatar);
        tinyDB.putString("phone", phone);
        tinyDB.putBoolean("is_verified", isMobileVerified);

        AppUtils utils = new AppUtils(context);
        utils.setLoginuserid(userId);
        utils.setToken(token);
        utils.setName(clientName);
        utils.setImage(avatar);
    }

    /**
     * Applies "en" or "ar" to the default Locale and to the resources of the given context and of
     * the application.
     */
    public static void setLocale(String lang, Context context) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        updateResources(context.getApplicationContext().getResources(), locale);
    }

    private static void updateResources(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Every receiver of the app registers with LocalBroadcastManager, so broadcasts go there.
     */
    public static void sendBroadcast(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    /**
     * Server time "yyyy-MM-dd HH:mm:ss". Never null: text that does not parse gives new Date(0),
     * which sorts as the oldest.
     */
    public static Date getDefaultDate(String text) {
        Date date = parse(text, "yyyy-MM-dd HH:mm:ss");
        return date != null ? date : new Date(0);
    }

    /**
     * Day "yyyy-MM-dd"; null when the text does not parse.
     */
    public static Date getSimpleDate(String text) {
        return parse(text, "yyyy-MM-dd");
    }

    private static Date parse(String text, String pattern) {
        if (text == null) return null;
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Half-up rounding; NaN and infinities come back unchanged.
     */
    public static double round(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Upper-cases the first letter of every space-separated word; null gives "".
     */
    public static String capitalizeFirstLetters(String text) {
        if (text == null) return "";
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    /**
     * The array's items as strings; null gives an empty array.
     */
    public static String[] toStringArray(JSONArray array) {
        if (array == null) return new String[0];
        String[] items = new String[array.length()];
        for (int i = 0; i < items.length; i++) {
            items[i] = array.optString(i);
        }
        return items;
    }

    public static void reverse(int[] values) {
        for (int i = 0, j = values.length - 1; i < j; i++, j--) {
            int tmp = values[i];
            values[i] = values[j];
            values[j] = tmp;
        }
    }

    public static int maxValue(int[] values) {
        int max = values.length > 0 ? values[0] : 0;
        for (int value : values) {
            if (value > max) max = value;
        }
        return max;
    }

    /**
     * Adds a one-hour event with a reminder 60 minutes before to the first calendar of the device.
     * Does nothing when there is no calendar provider or no calendar. Needs WRITE_CALENDAR.
     */
    public static void addReminderInCalendar(Context context, String title, String description, String location,
                                             int status, long startMillis) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null);
        if (cursor == null) return;
        long calendarId;
        try {
            if (!cursor.moveToFirst()) return;
            calendarId = cursor.getLong(0);
        } finally {
            cursor.close();
        }

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.EVENT_LOCATION, location);
        event.put(CalendarContract.Events.STATUS, status);
        event.put(CalendarContract.Events.DTSTART, startMillis);
        event.put(CalendarContract.Events.DTEND, startMillis + 60 * 60 * 1000);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (eventUri == null) return;

        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        reminder.put(CalendarContract.Reminders.MINUTES, 60);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }
}
