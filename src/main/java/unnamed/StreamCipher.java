/*
 * The constructor fills a 16-word state once, and process pulls a new 64-byte keystream block from
 * nextBlock each time the current block runs out. nextBlock advances the counter in words 12 and
 * 13 after each block. The position in the keystream carries over between process calls, so bytes
 * must pass through in stream order.
 */
package unnamed;

/**
 * The stream cipher of an encrypted connection: ChaCha20 with a 32-byte key and an 8-byte IV
 * (64-bit block counter from 0). process XORs bytes with the keystream, continuing where the last
 * call stopped, so the same call both encrypts and decrypts.
 */
public final class StreamCipher {
    private final int[] state = new int[16];
    private final int[] working = new int[16];
    private final byte[] block = new byte[64];
    /**
     * A value of 64 means the block is spent, so the first process call generates a block before
     * XORing anything.
     */
    private int used = 64;

    public StreamCipher(byte[] key, byte[] iv) {
        this.state[0] = 0x61707865;
        this.state[1] = 0x3320646e;
        this.state[2] = 0x79622d32;
        this.state[3] = 0x6b206574;
        for (int i = 0; i < 8; i++) {
            // The key is read as eight little-endian words, so it needs at least 32 bytes.
            this.state[4 + i] = littleEndian(key, i * 4);
        }
        // Words 12 and 13 hold the 64-bit block counter, low word first.
        this.state[12] = 0;
        this.state[13] = 0;
        this.state[14] = littleEndian(iv, 0);
        this.state[15] = littleEndian(iv, 4);
    }

    public void process(byte[] data, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            if (this.used == 64) {
                this.nextBlock();
            }
            data[i] ^= this.block[this.used++];
        }
    }

    private void nextBlock() {
        int[] x = this.working;
        System.arraycopy(this.state, 0, x, 0, 16);
        // Each pass does a column round and then a diagonal round, so ten passes make twenty
        // rounds.
        for (int round = 0; round < 10; round++) {
            quarterRound(x, 0, 4, 8, 12);
            quarterRound(x, 1, 5, 9, 13);
            quarterRound(x, 2, 6, 10, 14);
            quarterRound(x, 3, 7, 11, 15);
            quarterRound(x, 0, 5, 10, 15);
            quarterRound(x, 1, 6, 11, 12);
            quarterRound(x, 2, 7, 8, 13);
            quarterRound(x, 3, 4, 9, 14);
        }
        for (int i = 0; i < 16; i++) {
            int word = x[i] + this.state[i];
            this.block[i * 4] = (byte) word;
            this.block[i * 4 + 1] = (byte) (word >>> 8);
            this.block[i * 4 + 2] = (byte) (word >>> 16);
            this.block[i * 4 + 3] = (byte) (word >>> 24);
        }
        // When the low word wraps to 0, the carry goes into word 13.
        if (++this.state[12] == 0) {
            this.state[13]++;
        }
        this.used = 0;
    }

    private static void quarterRound(int[] x, int a, int b, int c, int d) {
        x[a] += x[b];
        x[d] = rotate(x[d] ^ x[a], 16);
        x[c] += x[d];
        x[b] = rotate(x[b] ^ x[c], 12);
        x[a] += x[b];
        x[d] = rotate(x[d] ^ x[a], 8);
        x[c] += x[d];
        x[b] = rotate(x[b] ^ x[c], 7);
    }

    private static int rotate(int value, int bits) {
        // bits is only ever 7, 8, 12 or 16, so both shift counts stay within 1..31.
        return (value << bits) | (value >>> (32 - bits));
    }

    private static int littleEndian(byte[] bytes, int offset) {
        // The & 0xFF stops sign extension: without it, byte -1 would set all 32 bits.
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8 | (bytes[offset + 2] & 0xFF) << 16 | (bytes[offset + 3] & 0xFF) << 24;
    }
}
