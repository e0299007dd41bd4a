/*
 * Static helpers for slicing strings around markers, joining strings, and reading parts of URLs;
 * the URL helpers work on raw text without decoding.
 */
package jp.zenvania.support;

import android.net.Uri;

import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Str {

    /**
     * Returns the text between the first "tag{" and the last "}", e.g. tag "cmd" on "x cmd{a}{b}"
     * gives "a}{b"; it returns null when "tag{" is absent and throws
     * StringIndexOutOfBoundsException when no "}" follows it.
     */
    public static String getCustomSchemeArgument(String tag, String allText) {
        String beginTag = tag + '{';
        char endTag = '}';
        if (!allText.contains(beginTag)) return null;
        int beginIndex = allText.indexOf(beginTag) + beginTag.length();
        int endIndex = allText.lastIndexOf(endTag);
        return allText.substring(beginIndex, endIndex);
    }

    /**
     * Each string is preceded by the separator and the first separator is then cut off, e.g. ["a",
     * "b"] with ", " gives "a, b".
     */
    public static String implode(List<String> strings, final String SEPARATOR) {
        if (strings.size() == 0) return "";
        StringBuilder builder = new StringBuilder();
        for (String s : strings) {
            builder.append(SEPARATOR);
            builder.append(s);
        }
        return builder.substring(SEPARATOR.length());
    }

    public static String stripFragment(String url) {
        // getBefore gives null when the marker is absent, so the url is then kept whole.
        String withoutFragment = getBefore(url, "#");
        return withoutFragment != null ? withoutFragment : url;
    }

    public static String stripQuery(String url) {
        String withoutQuery = getBefore(url, "?");
        return withoutQuery != null ? withoutQuery : url;
    }

    public static String stripQueryAndFragment(String url) {
        // The fragment is removed first, then the query, e.g. "p?q=1#f" gives "p".
        return stripQuery(stripFragment(url));
    }

    /**
     * getAfter slices after the first occurrence and getLast after the last, e.g. "a/b/c" with "/"
     * gives "b/c" and "c"; both return null for null input or a missing marker.
     */
    public static String getAfter(String inputString, String searchString) {
        if (inputString == null) {
            return null;
        }
        int index = inputString.indexOf(searchString);
        if (index < 0) {
            return null;
        }
        return inputString.substring(index + searchString.length());
    }

    public static String getLast(String inputString, String searchString) {
        if (inputString == null) {
            return null;
        }
        int index = inputString.lastIndexOf(searchString);
        if (index < 0) {
            return null;
        }
        return inputString.substring(index + searchString.length());
    }

    public static String getBefore(String inputString, String searchString) {
        if (inputString == null) {
            return null;
        }
        int index = inputString.indexOf(searchString);
        if (index < 0) {
            return null;
        }
        return inputString.substring(0, index);
    }

    /**
     * The key is compiled as a regular expression and each &-separated parameter must match
     * key=value in full with a non-empty value, so "y=" is skipped and key "a.b" also matches
     * "axb=1". Values are returned undecoded and a fragment is kept, e.g. "p?y=2#f" with key "y"
     * gives "2#f".
     */
    public static String getQueryParam(String url, String key) {
        int index = url.indexOf("?");

        if (index == -1)
            return null;

        String query = url.substring(index + 1);

        if (!query.contains(key))
            return null;

        String regex = key + "=(.+)";
        Pattern pat = Pattern.compile(regex);

        for (String param : Arrays.asList(query.split("&"))) {
            Matcher m = pat.matcher(param);
            if (m.matches()) {
                return m.group(1);
            }
        }
        return null;
    }

    /**
     * Returns -1 when the key is absent, so a real value of -1 cannot be told apart from a missing
     * one; non-numeric text becomes a ParseException at offset 0.
     */
    public static int getQueryParamInt(String url, String key) throws ParseException {
        String value = getQueryParam(url, key);

        if (value == null)
            return -1;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ParseException(e.getLocalizedMessage(), 0);
        }
    }

    /**
     * The host[:port] of a URL as written, e.g. "https://a.b:8080/x?y" gives "a.b:8080"; null
     * when the URL has none.
     */
    public static String getAuthority(String url) {
        return Uri.parse(url).getEncodedAuthority();
    }
}
