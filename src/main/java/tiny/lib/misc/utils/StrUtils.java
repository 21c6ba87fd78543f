/*
 * Static string helpers for an Android app: null-tolerant checks and comparisons, a fuzzy
 * similarity score, template expansion, search highlighting, joining and splitting, and hex or raw
 * digests. The fuzzy score runs in stages: equalsNonStrict lowercases both inputs, cleanNonLetters
 * keeps only letters, makeNGramms turns each result into an int array of character pairs, and
 * distNGramms measures how far apart those arrays are. The digest helpers share one path, with
 * hashString formatting the bytes produced by hashStringToBytes. The class holds no mutable state;
 * the two compiled patterns are read-only and reused by formatRawString.
 */
package tiny.lib.misc.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;

public final class StrUtils {
    public static final String EMPTY_STR = "";
    /**
     * Bounds of the 0..100 score from equalsNonStrict: the same reference (including two nulls)
     * gives EQUALS_FULL, and exactly one null gives EQUALS_NONE.
     */
    public static final int EQUALS_FULL = 100;
    public static final int EQUALS_NONE = 0;
    public static final CharSequence EMPTY_CHR = "";

    /**
     * Non-greedy and DOTALL, so each block runs from an opening tag to the nearest closing tag,
     * across line breaks, in any letter case.
     */
    private static final Pattern proBlockPattern = Pattern.compile("<pro>(.*?)</pro>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern liteBlockPattern = Pattern.compile("<lite>(.*?)</lite>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    @Contract("null -> true; !null -> any")
    public static boolean isNullOrEmpty(@Nullable CharSequence str) {
        return str == null || str.length() == 0;
    }

    @Contract("null -> false; !null -> any")
    public static boolean isNotNullOrEmpty(@Nullable CharSequence str) {
        return str != null && str.length() > 0;
    }

    @Contract("null -> true; !null -> any")
    public static boolean isNullOrWhitespace(@Nullable CharSequence str) {
        // trim drops chars up to U+0020, so a string of only spaces, tabs or newlines counts as
        // whitespace.
        return str == null || str.toString().trim().length() == 0;
    }

    @Contract("null -> false; !null -> any")
    public static boolean isNotNullOrWhitespace(@Nullable CharSequence str) {
        return str != null && str.toString().trim().length() > 0;
    }

    @Contract("null -> true; !null -> any")
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    @Contract("null -> false; !null -> any")
    public static boolean isNotEmpty(CharSequence str) {
        return str != null && str.length() > 0;
    }

    /**
     * Any parse failure, such as "12a", "" or the out-of-range "3000000000", returns defaultValue
     * instead of throwing.
     */
    public static int toInt(@NotNull String str, int defaultValue) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Null sorts before any non-null string; the identity check also makes two nulls compare
     * equal.
     */
    public static int compare(@Nullable String str1, @Nullable String str2) {
        if (str1 == str2) { return 0; }
        if (str1 == null) { return -1; }
        if (str2 == null) { return 1; }
        return str1.compareTo(str2);
    }

    public static int compareIgnoreCase(@Nullable String str1, @Nullable String str2) {
        if (str1 == str2) { return 0; }
        if (str1 == null) { return -1; }
        if (str2 == null) { return 1; }
        return str1.compareToIgnoreCase(str2);
    }

    public static boolean equals(@Nullable String str1, @Nullable String str2) {
        if (str1 == str2) {return true;}
        if (str1 == null || str2 == null) {return false;}
        return str1.equals(str2);
    }

    public static boolean equalsIgnoreCase(@Nullable String str1, @Nullable String str2) {
        if (str1 == str2) {return true;}
        if (str1 == null || str2 == null) {return false;}
        return str1.equalsIgnoreCase(str2);
    }

    /**
     * Keeps only chars for which Character.isLetter is true, so "Hello, World 2" becomes
     * "HelloWorld"; digits, spaces and punctuation play no part in fuzzy matching.
     */
    @Nullable
    private static String cleanNonLetters(@Nullable String str) {
        if (str == null) { return null; }
        int len = str.length();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            if (Character.isLetter(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns one int per char, so an input of length n gives n entries and null gives an empty
     * array; the first entry holds only the first char.
     */
    @NotNull
    private static int[] makeNGramms(@Nullable String str) {
        if (str == null) { return new int[]{}; }

        final int charBits = 16;
        int len = str.length();
        int[] ngramms = new int[len];

        int i, x = 0;
        for (i =  0; i < len; i++) {
            // each entry packs the previous char (high 16 bits) with the current one
            x = (x << charBits) | str.charAt(i);
            ngramms[i] = x;
        }

        return ngramms;
    }

    /**
     * Slides the shorter array over the longer at every offset 0..diff and scores each offset. For
     * each element it looks up to five places away, forward from shift+i or backward from i, and
     * adds the distance of the first hit, or 6 when nothing matches. The sum is divided by len1*6,
     * so a perfect fit scores 0 and a total miss 1, and the lowest score over all offsets is
     * returned.
     */
    private static float distNGramms(@NotNull int[] n1, @NotNull int[] n2) {
        int[] shorter = n1, longer = n2;
        // Exactly one of these two branches applies, so shorter is never longer than longer.
        if (n1.length - n2.length > 0) { shorter = n2; longer = n1; }
        if (n1.length - n2.length <= 0) { shorter = n1; longer = n2; }
        final int diff = Math.abs((n1.length - n2.length));
        final int len1 = shorter.length;
        final int len2 = longer.length;
        float minMismatch = 1;

        for (int shift = 0; shift <= diff; shift++) {

            float mismatch = 0;
            for (int i = 0; i < len1; i++) {

                boolean equals = false;
                int ady;
                for (ady = 0; ady < 6; ady++) {

                    equals = (shift + i + ady < len2 && longer[shift + i + ady] == shorter[i]) || (i - ady >= 0 && longer[i - ady] == shorter[i]);
                    if (equals) {
                        mismatch += ady;
                        break;
                    }

                }
                // After an unbroken inner loop ady has reached 6, so a missing element costs the
                // maximum.
                if (!equals) {
                    mismatch += ady;
                }

            }
            // Example: "abc" and "abd" give [a, ab, bc] and [a, ab, bd]; two elements hit at
            // distance 0 and the last misses, so 6/(3*6) = 0.333.
            mismatch = mismatch / (len1 * 6);

            // A zero score cannot be beaten, so the scan over further offsets stops here.
            if (Math.abs(mismatch) < 0.00001) { return mismatch; }

            if (mismatch < minMismatch ) {
                minMismatch = mismatch;
            }

        }

        return minMismatch;

    }

    /**
     * Returns similarity as a percentage, 100 times one minus the distance: for "abc" and "ABD"
     * the distance 0.333 gives round(66.7) = 67. Case and non-letter chars are ignored, so
     * "Foo-Bar" and "foobar" score 100.
     */
    public static int equalsNonStrict(@Nullable String str1, @Nullable String str2) {
        if (str1 == str2) {return EQUALS_FULL;}
        if (str1 == null || str2 == null) {return EQUALS_NONE;}

        String st1 = cleanNonLetters(str1.toLowerCase());
        String st2 = cleanNonLetters(str2.toLowerCase());

        int[] str1nArr = makeNGramms(st1);
        int[] str2nArr = makeNGramms(st2);
        float pers;
        pers = (1 - distNGramms(str1nArr, str2nArr)) * EQUALS_FULL;
        return Math.round(pers);
    }

    @NotNull
    public static String formatRawString(@NotNull String text, boolean removePro, boolean removeLite) {
        String appNameShort = RuntimeUtils.getApplicationLabel();
        String appVersion = RuntimeUtils.getApplicationVersion(null);
        String companyName = ResourceUtils.getNamedResourceString(ExFactory.getContext(), "license_company_name", "COMPANY");
        String privacyPolicyUrl = ResourceUtils.getNamedResourceString(ExFactory.getContext(), "license_privacy_url", "http://privacy");

        // %app_name_full% is the label and version joined by a space, so label "Notes" and version
        // "1.2" give "Notes 1.2".
        String appName = appNameShort + " " + appVersion;

        // %app_name% can be replaced first without touching %app_name_full%, because that token
        // has an underscore, not a percent sign, right after "app_name".
        String resultText = text.replace("%app_name%", appNameShort)
                .replace("%app_name_full%", appName)
                .replace("%app_version%", appVersion)
                .replace("%company_name%", companyName)
                .replace("%privacy_url%", privacyPolicyUrl);

        // A removed block loses its tags and content; a block that is kept loses only its tags in
        // the strip below.
        if (removePro) { resultText = proBlockPattern.matcher(resultText).replaceAll(""); }
        if (removeLite) { resultText = liteBlockPattern.matcher(resultText).replaceAll(""); }

        resultText = resultText.replace("<pro>", "").replace("</pro>", "").replace("<lite>", "").replace("</lite>", "");
        return resultText;
    }

    /**
     * Marks every case-insensitive, non-overlapping occurrence of search with a background colour:
     * for text "aaa" and search "aa" only 0..2 is marked, since the scan resumes after each match.
     * A null text yields null; a null search, or one longer than text, yields an unmarked copy.
     */
    @Nullable
    public static SpannableString highlightMatches(@Nullable String text, @Nullable String search, int color) {
        if (text == null) { return null; }
        if (search == null || text.length() < search.length()) { return new SpannableString(text); }

        final SpannableStringBuilder ssb = new SpannableStringBuilder(text);


        // An empty search would match at the same index forever because the index never advances,
        // so it is skipped and the text returned unmarked.
        if (!StrUtils.isNullOrEmpty(search)) {
            int index = 0;
            while (index >= 0) {
                index = text.toLowerCase().indexOf(search.toLowerCase(), index);
                if (index < 0) { break; }

                ssb.setSpan(new BackgroundColorSpan(color), index, index + search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                index += search.length();
            }
        }

        return new SpannableString(ssb);
    }


    @Nullable
    public static String upCaseFirstLetter(@Nullable String string) {
        // Only the first char changes; if it is already upper-case the same instance comes back.
        if (isNullOrEmpty(string)) { return string; }
        char firstChar = string.charAt(0);
        if (Character.isUpperCase(firstChar)) { return string; }

        return new StringBuilder(string.length()).append(string.substring(0, 1).toUpperCase()).append(string.substring(1)).toString();
    }

    @NotNull
    public static String join(@NotNull String delimiter, @Nullable String[] s) {
        if (s == null || s.length == 0) { return ""; }

        int dlen = delimiter.length();
        int rlen = 0;
        for (String value : s) {
            rlen += value.length() + dlen;
        }
        // rlen equals dlen only for a single empty element, or an empty delimiter with all-empty
        // elements, and both cases produce "" anyway.
        if (rlen == dlen) { return ""; }

        // rlen - dlen is the exact result length: n values plus n-1 delimiters.
        StringBuilder sb = new StringBuilder(rlen - dlen);

        boolean first = true;
        for (String value : s) {
            if (!first) sb.append(delimiter);
            sb.append(value);
            first = false;
        }

        return sb.toString();
    }

    /**
     * A null splitter returns the whole input as one element. A one-char splitter is matched
     * literally (the listed chars become escapes, any other single char is quoted), so
     * explode(".", "a.b") gives ["a", "b"]; longer splitters act as regular expressions.
     * Pattern.split drops trailing empty strings.
     */
    @NotNull
    public static String[] explode(@Nullable String splitter, @NotNull String toSplit) {
        String splt = splitter;
        if (splt != null) {
            if (splt.equals(".")) { splt = "\\."; }
            if (splt.equals("-")) { splt = "\\-"; }
            if (splt.equals("+")) { splt = "\\+"; }

            if (splt.equals("[")) { splt = "\\["; }
            if (splt.equals("]")) { splt = "\\]"; }
            if (splt.equals("(")) { splt = "\\("; }
            if (splt.equals(")")) { splt = "\\)"; }
            // The escaped forms set above are two chars long and so are not quoted again.
            if (splt.length() == 1) { splt = Pattern.quote(splt); }
        }
        if (splt == null) { return new String[]{toSplit}; }
        return Pattern.compile(splt).split(toSplit);
    }

    @NotNull
    public static CharSequence avoidNulls(@Nullable CharSequence text) {
        return (text != null) ? text : EMPTY_CHR;
    }

    @Nullable
    public static String toString(@Nullable Object obj) {
        return (obj != null) ? obj.toString() : null;
    }

    @Nullable
    public static String[] fromValues(@Nullable Object... objs) {
        if (objs != null) {
            String[] rets = new String[objs.length];
            for (int i = 0; i < objs.length; i++) {
                rets[i] = String.valueOf(objs[i]);
            }
            return rets;
        } else {
            return null;
        }
    }


    /**
     * On any failure the String digest helpers log and return "", while the byte variants below
     * return null.
     */
    @NotNull
    public static String SHA256Sum(@NotNull String data) {
        try {
            return hashString("SHA-256", data);
        } catch (Exception e) {
            L.e("StrUtils", "SHA256Sum", e);
        }
        return "";
    }

    @NotNull
    public static String SHA512Sum(@NotNull String data) {
        try {
            return hashString("SHA-512", data);
        } catch (Exception e) {
            L.e("StrUtils", "SHA512Sum", e);
        }
        return "";
    }

    @NotNull
    public static String MD5Sum(@NotNull String data) {
        try {
            return hashString("MD5", data);
        } catch (Exception e) {
            L.e("StrUtils", "MD5Sum", e);
        }
        return "";
    }

    @Nullable
    public static byte[] SHA256SumBytes(@NotNull String data) {
        try {
            return hashStringToBytes("SHA-256", data);
        } catch (Exception e) {
            L.e("StrUtils", "SHA256Sum", e);
        }
        return null;
    }

    @Nullable
    public static byte[] SHA512SumBytes(@NotNull String data) {
        try {
            return hashStringToBytes("SHA-512", data);
        } catch (Exception e) {
            L.e("StrUtils", "SHA512Sum", e);
        }
        return null;
    }

    @Nullable
    public static byte[] MD5SumBytes(@NotNull String data) {
        try {
            return hashStringToBytes("MD5", data);
        } catch (Exception e) {
            L.e("StrUtils", "MD5Sum", e);
        }
        return null;
    }

    public static byte[] hashStringToBytes(@NotNull String type, @NotNull String data) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest algorithm = MessageDigest.getInstance(type);
        algorithm.reset();
        // The digest covers the UTF-8 bytes of data, so the same text hashes the same whatever the
        // platform default charset is.
        return algorithm.digest(data.getBytes("UTF-8"));
    }

    @NotNull
    public static String hashString(@NotNull String type, @NotNull String data) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] messageDigest = hashStringToBytes(type, data);
        StringBuffer hexString = new StringBuffer();

        for (int i = 0; i < messageDigest.length; i++) {
            // Each byte is masked to 0..255 and offset by 0x100 so its hex form always has three
            // digits; dropping the leading "1" leaves a zero-padded pair, e.g. 0x0A gives 266,
            // "10a", then "0a".
            String hh = Integer.toString((0xFF & messageDigest[i]) + 0x100, 16);
            hexString.append(hh.substring(1));
        }

        return hexString.toString();
    }


    /**
     * Nulls count as "", so null matches ""; each ignored string is removed from both sides before
     * the case-insensitive compare, e.g. "Foo Bar" and "foobar" with " " are equal.
     */
    public static boolean equalsIgnoreCaseAndSomeChars(@Nullable String str1, @Nullable String str2, @Nullable String... ignoredChars) {
        // Resolves to the String overload of avoidNulls, so str1 stays a String.
        str1 = avoidNulls(str1);
        str2 = avoidNulls(str2);
        if (ignoredChars != null) {
            for (String ignoredChar : ignoredChars) {
                str1 = str1.replace(ignoredChar, "");
                str2 = str2.replace(ignoredChar, "");
            }
        }
        return equalsIgnoreCase(str1, str2);
    }

    public static boolean equalsIgnoreCaseAndWhitespaces(String str1, String str2) {
        return equalsIgnoreCaseAndSomeChars(str1, str2, " ");
    }

    @NotNull
    public static String avoidNulls(@Nullable String str) {
        return str != null ? str : EMPTY_STR;
    }

    /**
     * Returns elseStr, which may itself be null, when str is null.
     */
    @Nullable
    public static String valueOf(@Nullable String str, String elseStr) {
        return str != null ? str : elseStr;
    }

}
