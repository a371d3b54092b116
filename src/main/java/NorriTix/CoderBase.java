package NorriTix;

/**
 * One coder of a 7-Zip folder: it reads its bound input and writes its bound output when run.
 * The id is the coder's method id in the archive.
 */
abstract class CoderBase {
  /** The size of one of the coder's streams. */
  static class StreamInfo {
    private long value;

    long getValue() {
      return value;
    }

    void setValue(long value) {
      this.value = value;
    }
  }

  protected final long id;
  private final Seekable[] inputs = new Seekable[1];
  private final OutputTarget[] outputs = new OutputTarget[1];
  private final StreamInfo[] inputInfo = { new StreamInfo() };
  private final StreamInfo[] outputInfo = { new StreamInfo() };

  protected CoderBase(long id) {
    this.id = id;
  }

  long getId() {
    return id;
  }

  public abstract void run() throws ArchiveException;

  /**
   * Bytes a coder writes before its data; the coders that write none take none.
   */
  public void setPrefix(byte[] prefix) {
  }

  /**
   * The coder's properties as the archive holds them; a coder without properties has none.
   */
  public void setProperties(byte[] properties) {
  }

  public byte[] getProperties() {
    return new byte[0];
  }

  public boolean requiresPassword() {
    return false;
  }

  public void bindInput(int index, Seekable input) throws ArchiveException {
    inputs[index] = input;
    inputInfo[index].setValue(input.getLength());
  }

  public void bindOutput(int index, OutputTarget output) throws ArchiveException {
    outputs[index] = output;
  }

  Seekable getInput(int index) {
    return inputs[index];
  }

  OutputTarget getOutput(int index) {
    return outputs[index];
  }

  StreamInfo getInputInfo(int index) {
    return inputInfo[index];
  }

  /** The size of the output: the unpacked size the archive holds for it. */
  StreamInfo getOutputInfo(int index) {
    return outputInfo[index];
  }
}
