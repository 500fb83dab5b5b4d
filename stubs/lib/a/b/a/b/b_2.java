/*
 * Stand-in name for commons-lang3 StringUtils: each member hands on to
 * org.apache.commons.lang3.StringUtils. Members sharing a short name are told apart by parameter
 * type, as the callers do with (CharSequence) casts: the CharSequence forms test (empty, blank,
 * equal, starts with, distance) and the String forms transform.
 */
package a.b.a.b;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * String helpers (StringUtils).
 */
public final class b_2 {

    private b_2() {
    }

    /**
     * Returns whether the text is null or "" (StringUtils.isEmpty); " " is not empty.
     *
     * @param cs the text
     * @return true for null or ""
     */
    public static boolean a(final CharSequence cs) {
        return StringUtils.isEmpty(cs);
    }

    /**
     * Returns whether the text is null, "" or whitespace only (StringUtils.isBlank).
     *
     * @param cs the text
     * @return true for null, "" or whitespace
     */
    public static boolean b(final CharSequence cs) {
        return StringUtils.isBlank(cs);
    }

    /**
     * Returns whether the text holds a non-whitespace character (StringUtils.isNotBlank).
     *
     * @param cs the text
     * @return false for null, "" or whitespace
     */
    public static boolean c(final CharSequence cs) {
        return StringUtils.isNotBlank(cs);
    }

    /**
     * Null-safe, case-sensitive equality (StringUtils.equals).
     *
     * @param cs1 the first text
     * @param cs2 the second text
     * @return true when both are null or equal
     */
    public static boolean a(final CharSequence cs1, final CharSequence cs2) {
        return StringUtils.equals(cs1, cs2);
    }

    /**
     * Returns the number of single-character edits that turn one text into the other
     * (StringUtils.getLevenshteinDistance).
     *
     * @param s the first text, not null
     * @param t the second text, not null
     * @return the distance
     */
    public static int b(final CharSequence s, final CharSequence t) {
        return StringUtils.getLevenshteinDistance(s, t);
    }

    /**
     * Null-safe, case-sensitive prefix test (StringUtils.startsWith).
     *
     * @param str the text
     * @param prefix the prefix
     * @return true when the text starts with the prefix, or both are null
     */
    public static boolean c(final CharSequence str, final CharSequence prefix) {
        return StringUtils.startsWith(str, prefix);
    }

    /**
     * Removes control characters and spaces from both ends, null-safe (StringUtils.trim).
     *
     * @param str the text
     * @return the trimmed text, or null
     */
    public static String a(final String str) {
        return StringUtils.trim(str);
    }

    /**
     * Trims the text, giving null when nothing is left (StringUtils.trimToNull).
     *
     * @param str the text
     * @return the trimmed text, or null for null, "" or blank
     */
    public static String b(final String str) {
        return StringUtils.trimToNull(str);
    }

    /**
     * Upper-cases the text, null-safe (StringUtils.upperCase).
     *
     * @param str the text
     * @return the upper-cased text, or null
     */
    public static String c(final String str) {
        return StringUtils.upperCase(str);
    }

    /**
     * Lower-cases the text, null-safe (StringUtils.lowerCase).
     *
     * @param str the text
     * @return the lower-cased text, or null
     */
    public static String d(final String str) {
        return StringUtils.lowerCase(str);
    }

    /**
     * Trims the text and collapses every run of whitespace to one space (StringUtils.normalizeSpace).
     *
     * @param str the text
     * @return the normalized text, or null
     */
    public static String e(final String str) {
        return StringUtils.normalizeSpace(str);
    }

    /**
     * Removes the prefix when the text starts with it (StringUtils.removeStart).
     *
     * @param str the text
     * @param remove the prefix
     * @return the text without the prefix
     */
    public static String a(final String str, final String remove) {
        return StringUtils.removeStart(str, remove);
    }

    /**
     * Removes the suffix when the text ends with it (StringUtils.removeEnd).
     *
     * @param str the text
     * @param remove the suffix
     * @return the text without the suffix
     */
    public static String b(final String str, final String remove) {
        return StringUtils.removeEnd(str, remove);
    }

    /**
     * Replaces every occurrence of one character with another (StringUtils.replaceChars).
     *
     * @param str the text
     * @param searchChar the character to replace
     * @param replaceChar its replacement
     * @return the changed text, or null
     */
    public static String a(final String str, final char searchChar, final char replaceChar) {
        return StringUtils.replaceChars(str, searchChar, replaceChar);
    }

    /**
     * Returns at most the first len characters (StringUtils.left).
     *
     * @param str the text
     * @param len the maximum length
     * @return the leading part, or null
     */
    public static String a(final String str, final int len) {
        return StringUtils.left(str, len);
    }

    /**
     * Joins the elements with the separator between them (StringUtils.join(Iterable, String)).
     *
     * @param collection the elements
     * @param separator the separator
     * @return the joined text, or null for a null collection
     */
    public static String a(final Collection collection, final String separator) {
        return StringUtils.join(collection, separator);
    }

    /**
     * Joins the elements with "," between them, for SQL IN lists (StringUtils.join(Iterable, ",")).
     *
     * @param collection the elements, for example ids 1, 2 and 3 give "1,2,3"
     * @return the joined text, or null for a null collection
     */
    public static String a(final Collection collection) {
        return StringUtils.join(collection, ",");
    }
}
