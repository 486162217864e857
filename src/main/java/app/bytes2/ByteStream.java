package app.bytes2;

/**
 * Pull-style source; callers check hasNextByte before each nextByte call.
 */
public interface ByteStream {
    boolean hasNextByte();

    byte nextByte();
}
