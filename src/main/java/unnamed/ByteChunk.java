/*
 * Holds its own copy of a byte array together with a link to the next Chunk, so the chunks can
 * form a singly linked list.
 */
package unnamed;

public final class ByteChunk implements Chunk {

        public byte[] data;

        public Chunk next;

        public ByteChunk(Chunk next, byte[] bytes) {
            this(next, bytes, bytes.length);
        }

        private ByteChunk(Chunk next, byte[] bytes, int length) {
            this.data = new byte[length];
            this.next = next;
            System.arraycopy(bytes, 0, this.data, 0, length);
        }
    }
