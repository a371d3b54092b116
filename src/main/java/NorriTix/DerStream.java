package NorriTix;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * A run of DER elements. Reading takes the elements in order and enters a constructed one (a
 * SEQUENCE or SET), so that its elements come next; writing appends INTEGERs.
 */
class DerStream {
  private final byte[] data;
  private int pos = 0;
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  public DerStream() {
    this(new byte[0]);
  }

  public DerStream(byte[] data) {
    this.data = data;
  }

  /**
   * The value of the next element, an INTEGER, which must fit an int.
   */
  public int readInt() {
    return new BigInteger(readBytes()).intValueExact();
  }

  /**
   * The content bytes of the next element; an INTEGER's may start with a 0 sign byte.
   */
  public byte[] readBytes() {
    while (true) {
      int tag = next();
      if ((tag & 0x1F) == 0x1F) {
        while ((next() & 0x80) != 0) {
        }
      }
      int len = next();
      if (len == 0x80 || len > 0x84) {
        throw new ArchiveException("Unsupported DER length.");
      }
      if (len > 0x80) {
        int n = len - 0x80;
        len = 0;
        for (int i = 0; i < n; i++) {
          len = (len << 8) | next();
        }
      }
      if ((tag & 0x20) == 0) {
        if (len < 0 || len > data.length - pos) {
          throw new ArchiveException("DER data ends within an element.");
        }
        byte[] value = java.util.Arrays.copyOfRange(data, pos, pos + len);
        pos += len;
        return value;
      }
    }
  }

  /**
   * Appends the value as an INTEGER.
   */
  public void writeInt(int value) {
    byte[] content = BigInteger.valueOf(value).toByteArray();
    out.write(0x02);
    out.write(content.length);
    out.write(content, 0, content.length);
  }

  /**
   * Appends the bytes as an OCTET STRING.
   */
  public void writeBytes(byte[] value) {
    out.write(0x04);
    if (value.length < 0x80) {
      out.write(value.length);
    } else {
      byte[] length = BigInteger.valueOf(value.length).toByteArray();
      int skip = length[0] == 0 ? 1 : 0;
      out.write(0x80 + length.length - skip);
      out.write(length, skip, length.length - skip);
    }
    out.write(value, 0, value.length);
  }

  /**
   * The elements written so far.
   */
  public byte[] toByteArray() {
    return out.toByteArray();
  }

  private int next() {
    if (pos >= data.length) {
      throw new ArchiveException("DER data ends within an element.");
    }
    return data[pos++] & 0xFF;
  }
}
