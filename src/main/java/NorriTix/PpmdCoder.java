package NorriTix;

import java.io.IOException;

/**
 * The PPMd coder (method 030401) of 7-Zip folders, decoding through PpmdHModel. Its properties
 * are the model's order and its memory size in bytes.
 */
class PpmdCoder extends CoderBase {
  private byte[] properties = new byte[0];

  PpmdCoder() {
    super(0x030401L);
  }

  @Override
  public void setProperties(byte[] properties) {
    this.properties = properties;
  }

  @Override
  public void run() throws ArchiveException {
    if (properties.length < 5) {
      throw new ArchiveException(101, "The PPMd properties are damaged.");
    }
    int order = properties[0] & 0xFF;
    long memory = (properties[1] & 0xFF) | (properties[2] & 0xFF) << 8 | (properties[3] & 0xFF) << 16 | (long) (properties[4] & 0xFF) << 24;
    if (order < 2 || order > 64 || memory < 1 << 11 || memory > Integer.MAX_VALUE - 36) {
      throw new ArchiveException(102, "The PPMd order " + order + " or memory size " + memory + " is not supported.");
    }
    try {
      new PpmdHModel(order, (int) memory).decode(getInput(0).getInputStream(), getOutput(0).getOutputStream(), getOutputInfo(0).getValue());
    } catch (IOException e) {
      throw new ArchiveException(e);
    }
  }
}
