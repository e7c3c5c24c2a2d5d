package com.talriren.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Checks and image helpers: phone and empty checks, relative times, dp to px, image downscaling
 * and Base64 encoding for uploads.
 */
public class GeneralUtil {

    private static final int MAX_IMAGE_SIDE = 1024;

    /**
     * Accepts the forms VerifyPhoneActivity normalises to "+971...": "+" and 12 digits,
     * "0" and 9 digits, or "00" and 12 digits.
     */
    public static boolean validatePhone(String phone) {
        return phone != null && phone.matches("\\+\\d{12}|0\\d{9}|00\\d{12}");
    }

    public static boolean isEmptyString(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static float dpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * "5 minutes ago" style text relative to now.
     */
    public static String getRelativeTime(Date date) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Server time text ("yyyy-MM-dd HH:mm:ss") relative to now; text that does not parse is
     * returned as it is.
     */
    public static String getRelativeTime(String serverDate) {
        Date date = AppUtils.getDefaultDate(serverDate);
        return date.getTime() == 0 ? serverDate : getRelativeTime(date);
    }

    /**
     * Decodes the image at the given uri ("file://..." or "content://...") scaled down so that its
     * longer side is at most 1024 px. Null when it cannot be read as an image.
     */
    public static Bitmap compressImage(String fileUri, Context context) {
        Uri uri = Uri.parse(fileUri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_IMAGE_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(context, uri, options);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * JPEG (quality 80) as Base64 without line breaks; a null bitmap gives "".
     */
    public static String bitMapToString(Bitmap bitmap) {
        if (bitmap == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
