package unnamed;

/**
 * A link in a chain of byte blocks: ByteChunk holds bytes, EmptyChunk ends the chain.
 */
public interface Chunk {
}
