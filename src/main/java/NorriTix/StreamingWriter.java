package NorriTix;

import java.io.OutputStream;

/**
 * The bzip2 writer of a stream whose length is not known: it takes the largest block size.
 */
class StreamingWriter extends KnownLengthWriter {
  StreamingWriter(OutputStream output, ByteWriter file) {
    super(output, file, -1);
  }
}
