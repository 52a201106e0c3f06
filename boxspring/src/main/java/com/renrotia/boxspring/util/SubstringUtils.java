package com.renrotia.boxspring.util;

/**
 * Substring helpers around the first or last occurrence of a separator.
 */
public class SubstringUtils {

    private SubstringUtils() {
    }

    /**
     * "a.b.c" before "." gives "a"; without the separator the whole string is returned.
     */
    public static String substringBefore(String str, String separator) {
        // Only the first occurrence counts. A null str throws NullPointerException.
        int pos = str.indexOf(separator);
        return pos == -1 ? str : str.substring(0, pos);
    }

    /**
     * "a/b/c" before the last "/" gives "a/b"; without the separator the whole string is returned.
     */
    public static String substringBeforeLast(String str, String separator) {
        int pos = str.lastIndexOf(separator);
        return pos == -1 ? str : str.substring(0, pos);
    }

    /**
     * "a/b/c" after the last "/" gives "c"; without the separator the result is empty.
     */
    public static String substringAfterLast(String str, String separator) {
        int pos = str.lastIndexOf(separator);
        // Adding the separator's length skips a separator of several characters entirely: "a::b"
        // after "::" gives "b".
        return pos == -1 ? "" : str.substring(pos + separator.length());
    }

}
