/*
 * Converts Streamable objects to and from byte form. Each object reads and writes its own fields;
 * arrays get an int count written first. Reading creates each object by reflection, then lets it
 * fill itself from the stream.
 */
package core;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.Streamable;

/**
 * Reads and writes Streamable objects. An object is its own fields in its own order; an array is
 * its length as an int, then each element.
 */
public class Serializer {

    public static Streamable readObject(DataInput in, Class cls) throws IOException {
        Streamable object;
        try {
            // Each Streamable class needs a constructor with no arguments; readFrom fills in the
            // fields afterwards.
            object = (Streamable) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Reflection failures are reported as IOException so callers handle a single exception
            // type.
            throw new IOException("cannot create " + cls.getName() + ": " + e);
        }
        object.readFrom(in);
        return object;
    }

    public static Streamable[] readArray(DataInput in, Class cls) throws IOException {
        // The array has the element class's own type, so callers can cast it to that type; a
        // negative count throws NegativeArraySizeException.
        Streamable[] objects = (Streamable[]) java.lang.reflect.Array.newInstance(cls, in.readInt());
        for (int i = 0; i < objects.length; i++) {
            objects[i] = readObject(in, cls);
        }
        return objects;
    }

    public static byte[] toBytes(Streamable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        object.writeTo(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    public static byte[] toBytes(Streamable[] objects) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Writes the count first, matching what readArray expects.
        out.writeInt(objects.length);
        for (int i = 0; i < objects.length; i++) {
            objects[i].writeTo(out);
        }
        return bytes.toByteArray();
    }
}
