package media.emsg;

import androidx.media3.extractor.metadata.emsg.EventMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One output buffer is reused by every call, so one instance must not encode from two threads at
 * once.
 */
public final class EmsgEncoder {
  public final ByteArrayOutputStream bytes;
  public final DataOutputStream stream;

  public EmsgEncoder() {
    bytes = new ByteArrayOutputStream(512);
    stream = new DataOutputStream(bytes);
  }

  /**
   * writeBytes keeps only the low eight bits of each char; the trailing zero byte ends the string
   * for the decoder.
   */
  public static void writeString(DataOutputStream stream, String value) throws IOException {
    stream.writeBytes(value);
    stream.writeByte(0);
  }

  public byte[] encode(EventMessage metadata) {
    // Cleared first so the result holds only this message.
    bytes.reset();
    try {
      writeString(stream, metadata.schemeIdUri);
      // A null value is written as an empty string, so it decodes as "" rather than null.
      String value = metadata.value != null ? metadata.value : "";
      writeString(stream, value);
      stream.writeLong(metadata.durationMs);
      stream.writeLong(metadata.id);
      // messageData must be non-null; it is written last, so its length is whatever follows the
      // two longs.
      stream.write(metadata.messageData);
      stream.flush();
      return bytes.toByteArray();
    } catch (IOException ex) {
      // Wraps the checked exception so encode needs no throws clause.
      throw new RuntimeException(ex);
    }
  }
}
