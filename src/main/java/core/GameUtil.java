/*
 * Decodes Streamable objects and int arrays from received packet bytes or from an open stream,
 * using the same layout that Serializer writes. For byte arrays, a new stream is made over the
 * bytes before handing off to Serializer.
 */
package core;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

import unnamed.Streamable;

/**
 * Reads Streamable objects out of packet bytes and streams, in Serializer's format.
 */
public final class GameUtil {

    private static DataInputStream stream(byte[] bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    public static Streamable decode(byte[] bytes, Class cls) throws IOException {
        return Serializer.readObject(stream(bytes), cls);
    }

    public static Streamable[] decodeArray(byte[] bytes, Class cls) throws IOException {
        return Serializer.readArray(stream(bytes), cls);
    }

    public static Streamable read(DataInput in, Class cls) throws IOException {
        return Serializer.readObject(in, cls);
    }

    public static Streamable[] readArray(DataInput in, Class cls) throws IOException {
        return Serializer.readArray(in, cls);
    }

    /** An int array: its length, then each int. */
    public static int[] readIntArray(DataInput in) throws IOException {
        // The length is a leading int. A negative length throws NegativeArraySizeException, and
        // input shorter than the declared count ends with an EOFException from readInt.
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }
}
