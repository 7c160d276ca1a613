package app.util;

import android.content.Context;

/**
 * Builds query strings from saved values.
 */
public class StringUtil {
    public static StringBuilder append(StringBuilder builder, String text) {
        return builder.append(text);
    }

    // 저장된 값을 덧붙인다
    public static StringBuilder appendPref(Context context, String key, StringBuilder builder) {
        return builder.append(PrefStore.getValue(context, key));
    }

    public static String appendPrefToString(Context context, String key, StringBuilder builder) {
        return appendPref(context, key, builder).toString();
    }
}
