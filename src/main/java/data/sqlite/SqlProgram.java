package data.sqlite;

import java.io.Closeable;

/**
 * Binds values to a compiled program's parameters by index.
 */
public interface SqlProgram extends Closeable {
    void bindBlob(int index, byte[] value);

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindNull(int index);

    void bindString(int index, String value);
}
