package unnamed;

/**
 * Names of the encoded image resources. No encoded resources ship with the game, so the table is
 * empty: the prefix names the root and a resource name is its number.
 */
public final class StringTable {
    public static final char[] resourcePrefixData = {'/'};

    public static String getResourceName(int resId) {
        return String.valueOf(resId);
    }
}
