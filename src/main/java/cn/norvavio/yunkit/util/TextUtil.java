/*
 * String helpers: an emptiness test, joining, query-string parsing with UTF-8 percent decoding,
 * and a fixed timestamp format.
 */
package cn.norvavio.yunkit.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class TextUtil {

    public static boolean isEmpty(CharSequence str) {
        // Whitespace-only text counts as non-empty.
        return str == null || str.length() == 0;
    }

    public static String join(char sep, String... args) {
        return Util.join(sep, args);
    }

    /**
     * Splits "a=1&b=x%20y" into its decoded pairs, in order; a key without '=' gets "".
     */
    public static Map<String, String> parseQueryString(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (isEmpty(query)) {
            return map;
        }
        // Empty pieces, as in "a=1&&b", are skipped; a repeated key keeps its first position in
        // the map but takes the last value.
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            // Only the first '=' splits, so "k=a=b" gives key k and value "a=b".
            int i = pair.indexOf('=');
            String key = i == -1 ? pair : pair.substring(0, i);
            String value = i == -1 ? "" : pair.substring(i + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static String getDateString(Date date) {
        // A new formatter on each call, so threads share no formatter state; the default time zone
        // applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }
}
