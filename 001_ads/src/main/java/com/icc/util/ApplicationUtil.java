/*
 * Static text helpers for names, data types, numbers and rule text; null input gives empty text or
 * 0 rather than an exception.
 */
package com.icc.util;

public class ApplicationUtil {
    // the application root, set by the caller at start
    public static String APP_PATH;

    /**
     * Replaces each character outside ASCII letters and digits: "a-b c" with "_" gives "a_b_c".
     */
    public static String replaceNonAlphaNumericWith(String value, String replacement) {
        return value == null ? "" : value.replaceAll("[^A-Za-z0-9]", replacement);
    }

    /**
     * Like replaceNonAlphaNumericWith but keeps underscores, so "NUMBER(10,2)" with "" gives
     * "NUMBER102".
     */
    public static String replaceDataTypeSpecialCharactersWith(String value, String replacement) {
        return value == null ? "" : value.replaceAll("[^A-Za-z0-9_]", replacement);
    }

    /**
     * Trims first; text that is not a whole int, such as "1.5" or an overflowing value, gives 0.
     */
    public static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        }
        catch(Exception ex) {
            return 0;
        }
    }

    public static String getPlainTextFromHTML(String[] parts) {
        StringBuilder sb = new StringBuilder();
        if(parts != null) {
            for(String part : parts) {
                if(part != null) {
                    // drops the tags only, decodes the entities and writes the text escaped for the XML it goes into
                    sb.append(part.replaceAll("<[/!A-Za-z][^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<")
                            .replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&")
                            .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added before each quote
     * is not doubled again: a"b\ becomes a\"b\\.
     */
    public static String replaceBackslashandDoubleQuotes(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
