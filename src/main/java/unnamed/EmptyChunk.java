/*
 * A Chunk that carries no data and no link.
 */
package unnamed;

public final class EmptyChunk implements Chunk {
    }
