package NorriTix;

/**
 * A stream whose writes are tasks (StreamTask) run in turn: each item written is encoded as
 * ValueEncoder gives it, under the stream's format and options, and goes to the stream's output.
 */
class AsyncStream {
  private final OutputSink output;
  private final String format;
  private final int options;

  AsyncStream(OutputSink output, String format, int options) {
    this.output = output;
    this.format = format;
    this.options = options;
  }

  String getFormat() {
    return format;
  }

  /** The TextEncoder code the encoded items are written in; 0 writes them as they are. */
  int getOptions() {
    return options;
  }

  OutputSink getOutput() {
    return output;
  }
}
