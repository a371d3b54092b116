package NorriTix;

/**
 * The base of the archive readers and writers that report to a ProgressListener: with
 * WriteToProgressEvent their bytes go to the listener's reportChunk.
 */
abstract class StreamingArchive extends CompressionBase {

  StreamingArchive(Object listener) {
    super(null);
    if (listener instanceof ProgressListener) {
      this.listener = (ProgressListener) listener;
    }
  }

  @Override
  protected String config(ConfigProperty prop) throws ArchiveException {
    if (prop.isNamed("WriteToProgressEvent")) {
      if (prop.isQuery()) {
        return "" + isStreaming();
      }
      setStreaming(prop.getBoolean());
      return "";
    }
    return super.config(prop);
  }
}
