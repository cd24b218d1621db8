/*
 * Deep-copies a Serializable object by writing it to an in-memory byte array and reading it back.
 * Every object reachable from it must also be Serializable, or writeObject throws.
 */
package com.selmelia.jyt.sdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CloneUtil {

    /** A deep copy made by serializing the object. */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T clone(T object) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // The output stream is closed before its bytes are taken, so all buffered data is in the
        // array.
        out.close();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        try {
            return (T) in.readObject();
        } finally {
            in.close();
        }
    }
}
