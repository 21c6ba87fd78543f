package tiny.lib.misc.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Joins and splits arrays with a delimiter that both opens and closes the string and separates
 * every pair of elements. The split methods depend on this layout.
 */
public class ArrayUtils
{
    /**
     * Explode string with delimiter.
     *
     * @note Array would start from second element
     *  (since in indexOf we need at least one delimiter first.
     * @param source the string to split
     * @param delimiter the delimiter string to match
     * @return splitted string
     */
    @Nullable
    public static String[] stringToStringArray(@Nullable final String source, @Nullable final String[] defaultValue, @NotNull final String delimiter)
    {
        // Only a null source gives the default. An empty source gives an empty array.
        if (source == null) {
            return defaultValue;
        }

        final ArrayList<String> result = new ArrayList<String>();
        int last = 0;
        int next = 0;
        final int strlen = source.length();
        final int dlmlen = delimiter.length();

        // Parsing ";|;a;|;b;|;" finds delimiters at 0, 4 and 8 and yields "a" and "b". Text before
        // the first delimiter and after the last one is dropped.
        while(last < strlen) {
            next = source.indexOf(delimiter, last);
            if (next < 0) {
                break;
            }
            // The chunk before the first delimiter is always skipped, which is why the joined form
            // starts with a delimiter.
            if (last > 0) {
                result.add(source.substring(last, next));
            }
            last = next + dlmlen;
        }

        // An empty element survives the round trip: [""] is joined as ";|;;|;" and parsed back as
        // [""].
        return result.toArray(new String[result.size()]);
    }

    /**
     * Explode string with delimiter.
     *
     * @note Array would start from second element (since in indexOf we need at least one delimiter first.
     * @param source the string to split
     * @param delimiter the delimiter string to match
     * @return splitted string
     */
    @Nullable
    public static Set<String> stringToStringSet(@Nullable final String source, @Nullable final Set<String> defaultValue, @NotNull final String delimiter)
    {
        if (source == null) {
            return defaultValue;
        }

        // Duplicates collapse, and the original order is not kept.
        final Set<String> result = new HashSet<String>();
        int last = 0;
        int next = 0;
        final int strlen = source.length();
        final int dlmlen = delimiter.length();

        while(last < strlen) {
            next = source.indexOf(delimiter, last);
            if (next < 0) {
                break;
            }
            if (last > 0) {
                result.add(source.substring(last, next));
            }
            last = next + dlmlen;
        }

        return result;
    }

    @NotNull
    public static String stringArrayToString(@Nullable final String[] value, final String delimiter)
    {
        // Null and empty input both give "". Reading it back yields an empty array, not null and
        // not the default.
        if (value == null || value.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (final String aValue : value) {
            sb.append(delimiter);
            sb.append(aValue);
        }
        // The closing delimiter is required; without it the last element would be dropped when
        // parsing.
        sb.append(delimiter);

        return sb.toString();
    }

    /**
     * Convert string set to one string using delimiter
     * @param value     set value to convert to string
     * @param delimiter delimiter to separate set elements
     * @return          string of set values converted to one string using delimiter
     */
    @NotNull
    public static String stringSetToString(@Nullable final Set<String> value, final String delimiter)
    {
        // The output order follows the set's iteration order.
        if (value == null || value.size() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (final String aValue : value) {
            sb.append(delimiter);
            sb.append(aValue);
        }
        sb.append(delimiter);

        return sb.toString();
    }


    @Nullable
    public static String[] explode(final String source, @NotNull final String delimiter)
    {
        // Never returns null: a null source gives an empty array.
        return stringToStringArray(source, new String[0], delimiter);
    }

    @NotNull
    public static String implode(final String[] value, final String delimiter)
    {
        return stringArrayToString(value, delimiter);
    }



    /*  Integer arrays */

    private static final String intDelimiter = ",";

    /**
     * Uses "," as the delimiter, so ",1,2," parses to {1, 2}. A null source returns defaultValue.
     */
    public static int[] stringToIntArray(String source, int[] defaultValue) {
        final String[] array = stringToStringArray(source, null, intDelimiter);

        if (array == null) {
            return defaultValue;
        }

        int[] result = new int[array.length];

        for (int i = 0; i < result.length; ++i) {
            // A malformed element throws NumberFormatException to the caller.
            result[i] = Integer.parseInt(array[i]);
        }

        return result;
    }

    @NotNull
    public static String intArrayToString(@Nullable final int[] array) {
        // Produces the layout stringToIntArray expects, e.g. {1, 2} becomes ",1,2,".
        if (array == null || array.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i : array) {
            sb.append(intDelimiter);
            sb.append(i);
        }
        sb.append(intDelimiter);

        return sb.toString();
    }

    /**
     * Returns an appropriate dimension to use for a boolean array to hold
     * desiredSize elements.  This will always return a value >= desiredSize,
     * and may return a value greater if there is no benefit to saving less
     * space.
     *
     * @param desiredSize The minimum number of bytes the boolean array must hold.
     * @return Returns the actual number of elements to use.
     */
    public static int idealBooleanArraySize(int desiredSize) {
        return idealByteArraySize(desiredSize);
    }

    /**
     * Returns an appropriate dimension to use for a byte array to hold
     * desiredSize elements.  This will always return a value >= desiredSize,
     * and may return a value greater if there is no benefit to saving less
     * space.
     *
     * @param desiredSize The minimum number of bytes the byte array must hold.
     * @return Returns the actual number of elements to use.
     */
    public static int idealByteArraySize(int desiredSize) {
        // Returns the smallest (1 << i) - 12 that is at least desiredSize. For example, 1 gives 4,
        // 5 gives 20 and 100 gives 116; zero or negative input gives 4.
        for (int i = 4; i < 32; i++)
            if (desiredSize <= (1 << i) - 12)
                return (1 << i) - 12;

        // Reached only when desiredSize exceeds every candidate; the value is then returned
        // unchanged.
        return desiredSize;
    }

    /**
     * Returns an appropriate dimension to use for a char array to hold
     * desiredSize elements.  This will always return a value >= desiredSize,
     * and may return a value greater if there is no benefit to saving less
     * space.
     *
     * @param desiredSize The minimum number of bytes the char array must hold.
     * @return Returns the actual number of elements to use.
     */
    public static int idealCharArraySize(int desiredSize) {
        // The size is counted as two bytes per char. For example, 11 chars is 22 bytes, rounded up
        // to 52 bytes, which gives 26.
        return idealByteArraySize(desiredSize * 2) / 2;
    }

    /**
     * Returns an appropriate dimension to use for a short array to hold
     * desiredSize elements.  This will always return a value >= desiredSize,
     * and may return a value greater if there is no benefit to saving less
     * space.
     *
     * @param desiredSize The minimum number of bytes the short array must hold.
     * @return Returns the actual number of elements to use.
     */
    public static int idealShortArraySize(int desiredSize) {
        return idealByteArraySize(desiredSize * 2) / 2;
    }

    /**
     * Returns an appropriate dimension to use for an integer array to hold
     * need elements.  This will always return a value >= need,
     * and may return a value greater if there is no benefit to saving less
     * space.
     *
     * @param need The minimum number of ints the int array must hold.
     * @return Returns the actual number of elements to use.
     */
    public static int idealIntArraySize(int need) {
        // The size is counted as four bytes per int. For example, 10 ints is 40 bytes, rounded up
        // to 52 bytes, which gives 13.
        return idealByteArraySize(need * 4) / 4;
    }

    /**
     * Returns an appropriate dimension to use for a long array to hold
     * need elements.  This will always return a value >= need,
     * and may return a value greater if there is no benefit to saving less
     * space.
     *
     * @param need The minimum number of longs the long array must hold.
     * @return Returns the actual number of elements to use.
     */
    public static int idealLongArraySize(int need) {
        return idealByteArraySize(need * 8) / 8;
    }

    /**
     * Returns an appropriate dimension to use for an object array to hold
     * need elements.  This will always return a value >= need,
     * and may return a value greater if there is no benefit to saving less
     * space.
     *
     * @param need The minimum number of objects the object array must hold.
     * @return Returns the actual number of elements to use.
     */
    public static int idealObjectArraySize(int need) {
        // Counts four bytes per reference, the same as idealIntArraySize.
        return idealByteArraySize(need * 4) / 4;
    }
}
