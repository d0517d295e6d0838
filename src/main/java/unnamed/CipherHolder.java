package unnamed;

/**
 * The cipher of the requests the client sends, set up by the key exchange.
 */
public final class CipherHolder {
    public static StreamCipher cipher;
}
