package com.dalmerel.utils;

import android.text.Html;

public class StringUtil {

    /**
     * Null counts as empty.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * The text without its HTML. Line breaks are dropped when removeNewLines is set; with
     * useWordBreaks they become spaces, so the words they parted stay apart.
     */
    public static String cleanString(String text, boolean removeNewLines, boolean useWordBreaks) {
        if (isEmpty(text)) {
            return text;
        }
        // Non-breaking spaces become plain ones, since trim and the \s below miss them.
        String plain = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().replace('\u00a0', ' ');
        if (removeNewLines) {
            // Each run of breaks with its surrounding whitespace goes, e.g. "a \n\n b" gives "a b"
            // with word breaks and "ab" without.
            plain = plain.replaceAll("\\s*\\n+\\s*", useWordBreaks ? " " : "");
        }
        return plain.trim();
    }
}
