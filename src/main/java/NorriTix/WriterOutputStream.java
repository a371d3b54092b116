package NorriTix;

import java.io.FilterOutputStream;
import java.io.OutputStream;

/**
 * The output a StreamWriter writes to: the stream given, with its options.
 */
class WriterOutputStream extends FilterOutputStream {
  final StreamOptions options;

  WriterOutputStream(OutputStream output, StreamOptions options) {
    super(output);
    this.options = options;
  }
}
