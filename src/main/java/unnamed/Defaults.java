package unnamed;

/**
 * Shared default values; new records start from base.
 */
public final class Defaults {
    public static final Defaults base = new Defaults();
}
