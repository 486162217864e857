package media.emsg;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.emsg.EventMessage;

import java.nio.ByteBuffer;
import java.util.Arrays;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.ParsableByteArray;

import androidx.media3.extractor.metadata.MetadataInputBuffer;
import androidx.media3.extractor.metadata.SimpleMetadataDecoder;

public final class EmsgDecoder extends SimpleMetadataDecoder {

  @Override
  public Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer buffer) {

    // Reads from index 0 of the backing array up to limit, so the buffer must be array-backed and
    // hold the message starting at index 0.
    return new Metadata(parseEventMessage(new ParsableByteArray(buffer.array(), buffer.limit())));
  }

  /**
   * Field order matches EmsgEncoder.encode: two zero-terminated strings, two 8-byte longs, then
   * the payload.
   */
  public EventMessage parseEventMessage(ParsableByteArray emsgData) {
    String schemeIdUri = Assertions.checkNotNull(emsgData.readNullTerminatedString());
    String value = Assertions.checkNotNull(emsgData.readNullTerminatedString());
    long durationMs = emsgData.readLong();
    long id = emsgData.readLong();
    // Everything from the current position to the limit is the payload; it may be empty.
    byte[] messageData =
        Arrays.copyOfRange(emsgData.getData(), emsgData.getPosition(), emsgData.limit());
    return new EventMessage(schemeIdUri, value, durationMs, id, messageData);
  }
}
