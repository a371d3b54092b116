package NorriTix;

/**
 * An ASN.1 element in DER (BER's indefinite lengths read too). Of itself it is any element: its
 * content is kept as it is and written back under its tag (the tag read while tag is 0).
 *
 * Decoding: decode or parse reads the element at a position and returns the position after it;
 * while the data stops within it, it returns the position it was given and decoded (complete,
 * finished, done) stays false. parse reads the tag and length and then runs the content step: a
 * structure overrides one of decode, readBlock, decodeFrom, decodeValue, decodeAt,
 * decodeContent, decodeRecord or processBlock, which hand on to one another in that order and
 * called from outside read the whole element; it decodes its fields in turn and ends with
 * finishDecode (or one of its other names), which returns the position after the element. A
 * primitive's content is then in content, for decodeContent() to interpret.
 *
 * Encoding: a structure overrides one of writeTo, encode, encodeTo, serializeTo, write or
 * encodeParameters, which hand on to one another until the one overridden, or else write the
 * content under the tag; it encodes its fields to a writer of its own and wraps them in its tag.
 */
public class Asn1Object {
  protected int tag;
  protected int decodedTag;
  /** The content's length read; -1 for an indefinite length. */
  protected int length;
  protected int headerLength;
  protected boolean indefiniteLength;
  protected byte[] content = new byte[0];
  protected boolean decoded;
  protected boolean complete;
  protected boolean finished;
  protected boolean done;
  /** Whether an optional element is there: decoding it sets it as it sets decoded. */
  protected boolean present = true;
  protected boolean required = true;
  /** Whether its content is being read. */
  protected boolean running;
  private int contentStart;
  private boolean encoding;

  public void setTag(int tag) {
    this.tag = tag;
  }

  public void setImplicitTag(int tag) {
    this.tag = tag;
  }

  public void setPresent(boolean present) {
    this.present = present;
  }

  public boolean isPresent() {
    return present;
  }

  /**
   * Marks the tag as constructed (bit 0x20) or primitive.
   */
  public void setConstructed(boolean constructed) {
    tag = constructed ? tag | 0x20 : tag & ~0x20;
  }

  public void setRequired(boolean required) {
    this.required = required;
  }

  // ---- decoding ----

  /**
   * Reads the element at pos.
   */
  protected int parse(byte[] data, int pos) {
    execute();
    decoded = complete = finished = done = present = false;
    int p = pos;
    if (p >= data.length) {
      return pos;
    }
    decodedTag = data[p++] & 0xFF;
    if ((decodedTag & 0x1F) == 0x1F) {
      while (p < data.length && (data[p] & 0x80) != 0) {
        p++;
      }
      p++;
    }
    if (p >= data.length) {
      return pos;
    }
    int len = data[p++] & 0xFF;
    indefiniteLength = len == 0x80;
    if (len > 0x80) {
      int n = len & 0x7F;
      if (n > 4 || p + n > data.length) {
        return pos;
      }
      len = 0;
      for (int i = 0; i < n; i++) {
        len = len << 8 | data[p++] & 0xFF;
      }
    }
    length = indefiniteLength ? -1 : len;
    headerLength = p - pos;
    if (!indefiniteLength && (len < 0 || len > data.length - p)) {
      return pos;
    }
    contentStart = p;
    running = true;
    try {
      int end = decode(data, p);
      return decoded ? end : pos;
    } finally {
      running = false;
    }
  }

  protected int decode(byte[] data, int pos) {
    return running ? readBlock(data, pos) : parse(data, pos);
  }

  protected int readBlock(byte[] data, int pos) {
    return running ? decodeFrom(data, pos) : parse(data, pos);
  }

  protected int decodeFrom(byte[] data, int pos) {
    return running ? decodeValue(data, pos) : parse(data, pos);
  }

  protected int decodeValue(byte[] data, int pos) {
    return running ? decodeAt(data, pos) : parse(data, pos);
  }

  protected int decodeAt(byte[] data, int pos) {
    return running ? decodeContent(data, pos) : parse(data, pos);
  }

  protected int decodeContent(byte[] data, int pos) {
    return running ? decodeRecord(data, pos) : parse(data, pos);
  }

  protected int decodeRecord(byte[] data, int pos) {
    return running ? processBlock(data, pos) : parse(data, pos);
  }

  protected int processBlock(byte[] data, int pos) {
    return running ? decodeBody(data, pos) : parse(data, pos);
  }

  /**
   * The content step of an element no subclass reads field by field: its content is kept.
   */
  protected int decodeBody(byte[] data, int pos) {
    int end = indefiniteLength ? contentEnd(data, pos) : pos + length;
    if (end < 0) {
      return pos;
    }
    content = java.util.Arrays.copyOfRange(data, pos, end);
    decodeContent();
    return finishDecode(data, end);
  }

  /**
   * Interprets content, once read.
   */
  protected void decodeContent() {
  }

  /**
   * Run as decoding starts.
   */
  protected void execute() {
  }

  /**
   * Forgets what was decoded.
   */
  protected void reset() {
    decoded = complete = finished = done = false;
    content = new byte[0];
  }

  /**
   * Ends the content at pos: returns the position after the element (after the end-of-contents
   * of an indefinite length) and notes that it is decoded.
   */
  protected int finishDecode(byte[] data, int pos) {
    if (indefiniteLength) {
      if (pos + 1 >= data.length || data[pos] != 0 || data[pos + 1] != 0) {
        return pos;
      }
      pos += 2;
    } else {
      pos = contentStart + length;
    }
    finishDecode();
    return pos;
  }

  /**
   * Notes that the element is decoded.
   */
  protected void finishDecode() {
    decoded = complete = finished = done = present = true;
  }

  protected int decodeTail(byte[] data, int pos) {
    return finishDecode(data, pos);
  }

  protected int decodeRest(byte[] data, int pos) {
    return finishDecode(data, pos);
  }

  protected int endDecode(byte[] data, int pos) {
    return finishDecode(data, pos);
  }

  protected int endContent(byte[] data, int pos) {
    return finishDecode(data, pos);
  }

  protected int readEnd(byte[] data, int pos) {
    return finishDecode(data, pos);
  }

  protected int finishBlock(byte[] data, int pos) {
    return finishDecode(data, pos);
  }

  protected int finishDecoding(byte[] data, int pos) {
    return finishDecode(data, pos);
  }

  protected int decodeTrailer(byte[] data, int pos) {
    return finishDecode(data, pos);
  }

  /**
   * The tag at pos, -1 past the end.
   */
  protected int peekTag(byte[] data, int pos) {
    return readByte(data, pos);
  }

  protected int readTag(byte[] data, int pos) {
    return readByte(data, pos);
  }

  protected int readByte(byte[] data, int pos) {
    return pos >= 0 && pos < data.length ? data[pos] & 0xFF : -1;
  }

  /**
   * The end of the indefinite-length content that starts at pos (before its end-of-contents), -1
   * while the data stops short of it.
   */
  static int contentEnd(byte[] data, int pos) {
    while (pos + 1 < data.length) {
      if (data[pos] == 0 && data[pos + 1] == 0) {
        return pos;
      }
      Asn1Object any = new Asn1Object();
      int next = any.parse(data, pos);
      if (!any.decoded) {
        return -1;
      }
      pos = next;
    }
    return -1;
  }

  // ---- encoding ----

  public void writeTo(DerWriter out) {
    encodeFrom(0, out);
  }

  public void encode(DerWriter out) {
    encodeFrom(1, out);
  }

  public void encodeTo(DerWriter out) {
    encodeFrom(2, out);
  }

  public void serializeTo(DerWriter out) {
    encodeFrom(3, out);
  }

  public void writeTo(DerOutput out) {
    encodeFrom(4, out);
  }

  public void encode(DerOutput out) {
    encodeFrom(5, out);
  }

  public void encodeTo(DerOutput out) {
    encodeFrom(6, out);
  }

  public void write(DerOutput out) {
    encodeFrom(7, out);
  }

  public void encodeParameters(DerOutput out) {
    encodeFrom(8, out);
  }

  /**
   * Called from outside, starts at the first of the encoding methods; reached as the default of
   * one of them, goes on to the next.
   */
  private void encodeFrom(int step, DerWriter out) {
    if (encoding) {
      encodeAt(step + 1, out);
      return;
    }
    encoding = true;
    try {
      encodeAt(0, out);
    } finally {
      encoding = false;
    }
  }

  private void encodeAt(int step, DerWriter out) {
    if (step >= 4 && step <= 8 && !(out instanceof DerOutput)) {
      DerOutput o = new DerOutput();
      encodeAt(step, o);
      out.write(o.toByteArray());
      return;
    }
    switch (step) {
      case 0: writeTo(out); break;
      case 1: encode(out); break;
      case 2: encodeTo(out); break;
      case 3: serializeTo(out); break;
      case 4: writeTo((DerOutput) out); break;
      case 5: encode((DerOutput) out); break;
      case 6: encodeTo((DerOutput) out); break;
      case 7: write((DerOutput) out); break;
      case 8: encodeParameters((DerOutput) out); break;
      default: encodeBody(out);
    }
  }

  /**
   * Writes an element no subclass writes field by field: the content under the tag.
   */
  protected void encodeBody(DerWriter out) {
    out.writePrimitive(encodeContent(), tag != 0 ? tag : decodedTag);
  }

  /**
   * The content to write.
   */
  protected byte[] encodeContent() {
    return content;
  }
}
