package intent;

import android.content.Context;
import android.graphics.Color;
import android.util.SizeF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.AppContext;

/**
 * Stateless static helpers. The parse methods never throw on bad input: null, blank or unparseable
 * text gives back the caller's default.
 */
public abstract class StringUtils {

    /**
     * A null entry matches a null value, and other entries match ignoring case. An empty list always
     * returns false.
     */
    public static boolean containsIgnoreCase(@NonNull List<String> list, @Nullable String value) {
        for (String item : list)
            if (equalsIgnoreCaseNullable(item, value))
                return true;
        return false;
    }

    /**
     * Create a new {@link ArrayList} containing the elements of {@code list}.
     *
     * @param list The List to copy.
     * @param <T>  The Type of elements within the List.
     * @return The copied ArrayList.
     */
    public static <T> ArrayList<T> copyList(@NonNull List<T> list) {
        //Copy with addAll if 'list' is a non-empty ArrayList.
        //noinspection unchecked
        if (!list.isEmpty() && list.getClass() == ArrayList.class) {
            ArrayList<T> copy = new ArrayList<>();
            copy.addAll(list);
            return copy;
        }
        return new ArrayList<>(list);
    }

    /**
     * Two nulls are equal, while a null and a non-null are never equal in either order, because
     * equals(null) is false.
     */
    public static boolean equalsNullable(@Nullable String str1, @Nullable String str2) {
        return (str1 == null && str2 == null)
                || (str1 != null && str1.equals(str2));
    }

    public static boolean equalsIgnoreCaseNullable(@Nullable String str1, @Nullable String str2) {
        return (str1 == null && str2 == null)
                || (str1 != null && str1.equalsIgnoreCase(str2));
    }

    /**
     * Uses the device's default locale, so digits and separators can differ from one device to
     * another.
     */
    public static String format(@NonNull String format, @NonNull Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * A file size for display, e.g. "512 B", "3.4 KB", "12.0 MB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return format("%.1f KB", bytes / 1024f);
        if (bytes < 1024L * 1024 * 1024) return format("%.1f MB", bytes / (1024f * 1024));
        return format("%.1f GB", bytes / (1024f * 1024 * 1024));
    }

    /**
     * Formats a duration in milliseconds as a String in the format "MM:ss" (minutes:seconds).
     *
     * @param durationMs The duration in milliseconds to be formatted.
     * @return The formatted duration String in the format "MM:ss" (minutes:seconds).
     */
    public static String formatDuration(long durationMs) {
        // Zero and negative durations both render as 00:00.
        if (durationMs <= 0) return format("%1$02d:%2$02d", 0, 0);
        long seconds = (durationMs / 1000) % 60;
        // Minutes wrap at 60, so 3,725,000 ms (62 minutes, 5 seconds) formats as "02:05".
        long minutes = (durationMs / 1000 / 60) % 60;
        return format("%1$02d:%2$02d", minutes, seconds);
    }

    /**
     * Get the String associated with the specified resource ID. If the String could not be fetched from the
     * specified Context {@code context}, then an application-level Context is retrieved, and the String
     * is fetched from there instead. If that also fails, then {@code defaultText} is returned,
     *
     * @param context     The context to fetch the String resource from.
     * @param id          The resource ID of the String.
     * @param defaultText The default String if the resource could not be fetched.
     * @return The String representation of {@code id}.
     */
    public static String getStringOrDefault(@NonNull Context context,
                                            @StringRes int id,
                                            @NonNull String defaultText) {
        // Any exception triggers the fallback, not only a missing resource.
        try {
            //Attempt to retrieve the String from the specified context.
            return context.getString(id);
        } catch (Exception e) {
            try {
                //Attempt to retrieve the String from the application-level context.
                return AppContext.get().getString(id);
            } catch (Exception e1) {
                //Both attempts failed, so return the default String instead.
                return defaultText;
            }
        }
    }

    /**
     * Like {@link #getStringOrDefault(Context, int, String)}, but provides a default value of an empty String.
     *
     * @return The String resource associated with {@code id}. The resolution
     * will be attempted with {@code context}, or if that fails, the resolution
     * is attempted with an application-level Context as a fallback. If that also fails,
     * however, then an empty String is returned.
     */
    public static String getStringOrEmpty(@NonNull Context context,
                                    @StringRes int id) {
        // Resolves to "" when both the given context and the application context fail.
        return getStringOrDefault(context, id, "");
    }

    /**
     * Returns the String associated with the resource ID {@code resID}, only if {@code resID} is
     * not equal to 0 (invalid). If {@code resID} is 0, then {@code defaultStr} is return instead.
     *
     * @param context    The context to use to fetch the String resource, if {@code resID} isn't 0.
     * @param resID      The resource ID of a String.
     * @param defaultStr The default String to return if {@code resID} is equal to 0.
     * @return The String associated with the resource ID {@code resID}; or if {@code resID} is 0,
     * then {@code defaultStr} is returned instead.
     */
    public static String getStringIfResId(@NonNull Context context,
                                          @StringRes int resID,
                                          @NonNull String defaultStr) {
        // An id of 0 skips the lookup entirely, so defaultStr comes back without touching
        // resources.
        return (resID != 0) ? getStringOrEmpty(context, resID) : defaultStr;
    }

    public static boolean isNullOrBlank(@Nullable CharSequence text) {
        // Whitespace-only text counts as blank.
        return text == null || isBlankTrimmed(text.toString(),true);
    }

    /**
     * Null or of length 0; unlike isBlank, whitespace counts as content.
     */
    public static boolean isEmpty(@Nullable CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmptyText(@Nullable CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isBlank(@Nullable String text) {
        // trim() strips only characters up to U+0020, so other Unicode spaces count as content.
        return text == null || text.trim().length() <= 0;
    }

    /**
     * With trim false, only "" is blank, so " " is not.
     */
    public static boolean isBlankTrimmed(@Nullable String string, boolean trim) {
        if (string == null) return true;
        string = trim ? string.trim() : string;
        return string.length() <= 0;
    }

    /**
     * Join the specified {@link List} of integers together into a String,
     * separated by comma ',' characters.
     *
     * @param integers List of Integers to be joined.
     * @return The String of joined integers, separated by comma ',' characters.
     */
    public static String joinIntegers(@NonNull List<Integer> integers) {
        return joinIntegersWith(integers, ",");
    }

    /**
     * Join the specified {@link List} of integers together into a String,
     * separated by {@code delimiter} characters.
     *
     * @param integers  List of Integers to be joined.
     * @param delimiter The delimiter to insert in between each integer in the joined list.
     * @return The String of joined integers, separated by {@code delimiter} characters.
     */
    public static String joinIntegersWith(@Nullable List<Integer> integers, @Nullable String delimiter) {
        // A null or empty list gives "". The delimiter goes only between items, so [1, 2, 3] gives
        // "1,2,3".
        if (integers == null || integers.size() == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < integers.size(); i++) {
            sb.append(integers.get(i));
            if (i < integers.size() - 1)
                sb.append(delimiter);
        }
        return sb.toString();
    }

    public static String joinLongs(@NonNull List<Long> longs) {
        return joinLongsWith(longs, ",");
    }

    public static String joinLongsWith(@NonNull List<Long> longs, @NonNull String delimiter) {
        // Same rules as joinIntegersWith: an empty list gives "", and the delimiter goes only
        // between items.
        if (longs == null || longs.size() == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < longs.size(); i++) {
            sb.append(longs.get(i));
            if (i < longs.size() - 1)
                sb.append(delimiter);
        }
        return sb.toString();
    }

    public static Integer parseColorOr(@Nullable String colorStr,
                                       @Nullable Integer defValue) {
        try {
            // Color.parseColor accepts forms like "#RRGGBB" and "#AARRGGBB". Null, blank or
            // malformed input returns defValue.
            if (colorStr != null && colorStr.trim().length() > 0)
                return Color.parseColor(colorStr);
        } catch (Exception e) {
        }
        return defValue;
    }

    public static int[] parseIntArray4(@NonNull String[] paddingSplit, boolean isDp) {
        // Requires exactly four values and returns null for any other count. Unparseable items
        // become 0, and after the optional dp conversion each value is truncated toward zero, so
        // "1.9" gives 1.
        if (paddingSplit.length != 4) return null;
        int[] padding = new int[4];
        for (int i = 0; i < paddingSplit.length; i++) {
            float pad = parseFloatOr(paddingSplit[i], 0f);
            if (isDp) {
                pad = DensityUtils.toPixels(pad);
            }
            padding[i] = (int) pad;
        }
        return padding;
    }

    public static float[] parseFloatArray8(@NonNull String[] paddingSplit, boolean isDp) {
        float[] padding;
        // Eight inputs are copied in order. Four inputs are each doubled into adjacent slots, so
        // a,b,c,d becomes a,a,b,b,c,c,d,d. Any other count returns null.
        if (paddingSplit.length == 8) {
            padding = new float[8];
            for (int i = 0; i < paddingSplit.length; i++)
                padding[i] = isDp ? DensityUtils.toPixels(parseFloatOr(paddingSplit[i], 0f)) : parseFloatOr(paddingSplit[i], 0f);
        } else if (paddingSplit.length == 4) {
            padding = new float[8];
            for (int i = 0; i < paddingSplit.length; i++) {
                float pad = isDp ? DensityUtils.toPixels(parseFloatOr(paddingSplit[i], 0f)) : parseFloatOr(paddingSplit[i], 0f);
                padding[i * 2] = pad;
                padding[(i * 2) + 1] = pad;
            }
        }
        else {
            return null;
        }
        return padding;
    }

    public static float parseFloatOr(@Nullable String floatStr,
                                     float defValue) {
        try {
            // The trim check only rejects blank input, and the untrimmed string is what gets
            // parsed. Float.parseFloat tolerates surrounding whitespace.
            if (floatStr != null && floatStr.trim().length() > 0)
                return Float.parseFloat(floatStr);
        } catch (Exception e) {
        }
        return defValue;
    }

    public static Float parseBoxedFloatOr(@Nullable String floatStr,
                                     Float defValue) {
        try {
            if (floatStr != null && floatStr.trim().length() > 0)
                return Float.parseFloat(floatStr);
        } catch (Exception e) {
        }
        return defValue;
    }

    public static int parseIntOr(@Nullable String integerStr,
                                 int defValue) {
        try {
            // Integer.parseInt rejects whitespace and out-of-range values, so " 5" and
            // "99999999999" both return defValue.
            if (integerStr != null && integerStr.trim().length() > 0)
                return Integer.parseInt(integerStr);
        } catch (Exception e) {
        }
        return defValue;
    }

    public static Integer parseBoxedIntOr(@Nullable String integerStr,
                                     Integer defValue) {
        try {
            if (integerStr != null && integerStr.trim().length() > 0)
                return Integer.parseInt(integerStr);
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * Parse the specified CSV String, {@code csv}, into a {@link List} of Integer
     * values. Keep in mind that if any of the Strings in {@code csv}
     * can't be parsed into an Integer, then only the values parsed before it are returned.
     *
     * @param csv The String in CSV format.
     * @return The List of Integer values, or null if {@code csv} is blank.
     */
    public static List<Integer> parseIntList(@Nullable String csv) {
        List<Integer> ids = null;
        try {
            if (!isBlank(csv)) {
                // Items are not trimmed, so "1, 2" stops at " 2". When parsing fails, the items
                // parsed so far come back, so "1,2,x" gives [1, 2]. Blank input gives null.
                String[] strIds = csv.split(",");
                ids = new ArrayList<>();
                for (int i = 0; i < strIds.length; i++) {
                    ids.add(Integer.parseInt(strIds[i]));
                }
                return ids;
            }
        } catch (Exception e) {
        }
        return ids;
    }

    public static long parseLong(@Nullable String longStr,
                                   long defValue) {
        try {
            if (longStr != null && longStr.trim().length() > 0)
                return Long.parseLong(longStr);
        } catch (Exception e) {
        }
        return defValue;
    }

    public static Long parseBoxedLongOr(@Nullable String longStr,
                                   Long defValue) {
        try {
            if (longStr != null && longStr.trim().length() > 0)
                return Long.parseLong(longStr);
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * Parse the specified CSV String, {@code csv}, into a {@link List} of Long
     * values. Keep in mind that if any of the Strings in {@code csv}
     * can't be parsed into a Long, then only the values parsed before it are returned.
     *
     * @param csv The String in CSV format.
     * @return The List of Long values, or null if {@code csv} is blank.
     */
    public static List<Long> parseLongList(@Nullable String csv) {
        List<Long> ids = null;
        try {
            if(!isBlank(csv)) {
                // Same rules as parseIntList: no trimming, a partial list on failure, and null for
                // blank input.
                String[] strIds = csv.split(",");
                ids = new ArrayList<>();
                for (int i = 0; i < strIds.length; i++) {
                    ids.add(Long.parseLong(strIds[i]));
                }
                return ids;
            }
        } catch (Exception e) {
        }
        return ids;
    }

    public static SizeF parseSizeF(@Nullable String stringFormat) {
        try{
            if(!isBlank(stringFormat)){
                // Expects "WxH" or "W*H" and returns null for anything malformed.
                return SizeF.parseSizeF(stringFormat);
            }
        }
        catch(Exception e){}
        return null;
    }

    public static String formatFileSize(long size) {
        // Uses binary units. KB uses integer division, so 1536 gives "1KB". MB and GB keep one
        // decimal, so 1572864 gives "1.5MB".
        if (size < 1024) {
            // 小于1K直接显示字节
            return String.format(Locale.getDefault(),"%dB", size);
        } else if (size < 1024 * 1024) {
            // 小于1M显示KB
            return String.format(Locale.getDefault(),"%dKB", size / 1024);
        } else if (size < 1024 * 1024 * 1024) {
            // 小于1G显示MB，保留一位小数
            return String.format(Locale.getDefault(),"%.1fMB", size / (1024.0 * 1024));
        } else {
            // 大于等于1G显示GB，保留一位小数
            return String.format(Locale.getDefault(),"%.1fGB", size / (1024.0 * 1024 * 1024));
        }
    }

    /** The string resource, or "" when it cannot be read (missing id, no resources yet). */
    public static String getStringNoException(Context context, @StringRes int resId) {
        try {
            return context.getString(resId);
        } catch (Exception e) {
            return "";
        }
    }
}
