package unnamed;

/**
 * Decoder for encoded image resources. No encoded resources ship with the game, so blocks pass
 * through as they are.
 */
public final class ImageDecoder {
    public static byte[] decode(int resId, byte[] block) {
        return block;
    }
}
