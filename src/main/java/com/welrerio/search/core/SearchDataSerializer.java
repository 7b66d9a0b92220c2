/*
 * Converts a SearchData tree to and from Java serialization bytes and wraps stream failures in
 * BaseSearchException. Parent links and children are written with a node, so serializing any node
 * writes every node reachable from it, which is the whole tree.
 */
package com.welrerio.search.core;

import com.welrerio.search.util.BaseSearchException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SearchDataSerializer {
    public static void serialize(SearchData searchData, ByteArrayOutputStream baos) throws BaseSearchException {
        ObjectOutputStream oos = null;

        try {
            // Writes into the caller's buffer. Closing the object stream afterwards also closes
            // the ByteArrayOutputStream, which has no effect, so the bytes stay readable.
            oos = new ObjectOutputStream(baos);
            oos.writeObject(searchData);
        } catch (IOException e) {
            throw new BaseSearchException(e);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public static SearchData deserialize(InputStream inputStream) throws BaseSearchException {
        ObjectInputStream ois = null;
        SearchData searchData;

        try {
            ois = new ObjectInputStream(inputStream);
            Object object = ois.readObject();

            // Any other class read from the stream, or a class that cannot be loaded, is reported
            // as IncompatibleSearchDataException rather than as a general I/O failure.
            if (object instanceof SearchData) {
                searchData = (SearchData) object;
            } else {
                throw new IncompatibleSearchDataException(object.getClass().getName());
            }
        } catch (IOException e) {
            throw new BaseSearchException(e);
        } catch (ClassNotFoundException e) {
            throw new IncompatibleSearchDataException(e);
        } finally {
            try {
                // A header that cannot be read leaves no object stream: the caller's is closed.
                (ois != null ? ois : inputStream).close();
            } catch (IOException e) {
                // ignore
            }
        }

        return searchData;
    }
}
