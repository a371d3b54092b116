package NorriTix;

import java.util.Vector;

/**
 * Decodes an HPACK header block (RFC 7541) into its header fields, against the connection's
 * header table: indexed fields, literals (added to the table when the block says so), and table
 * size updates; Huffman-coded strings are read through CodeTree.
 */
class EntryParser {
  private static final CodeTree HUFFMAN = new CodeTree();
  private static final java.util.Map SIZES = java.util.Collections.synchronizedMap(new java.util.WeakHashMap());
  private final byte[] data;
  private final int end;
  private int pos;

  private EntryParser(byte[] data, int offset, int length) {
    this.data = data;
    this.pos = offset;
    this.end = offset + length;
  }

  /**
   * The HeaderFields of the length bytes of data from offset.
   */
  static Vector parse(byte[] data, int offset, int length, HpackHeaderTable table) {
    EntryParser p = new EntryParser(data, offset, length);
    Vector fields = new Vector();
    while (p.pos < p.end) {
      int b = data[p.pos] & 0xFF;
      if ((b & 0x80) != 0) {
        fields.add(p.entry(table, p.integer(7)));
      } else if ((b & 0xE0) == 0x20) {
        int size = p.integer(5);
        SIZES.put(table, Integer.valueOf(size));
        table.evictTo(size);
      } else {
        boolean indexing = (b & 0xC0) == 0x40;
        int index = p.integer(indexing ? 6 : 4);
        String name = index == 0 ? p.string() : p.entry(table, index).getName();
        HeaderField field = new HeaderField(name, p.string());
        if (indexing) {
          table.add(field.getName(), field.getValue());
          Integer size = (Integer) SIZES.get(table);
          table.evictTo(size == null ? 4096 : size.intValue());
        }
        fields.add(field);
      }
    }
    return fields;
  }

  private HeaderField entry(HpackHeaderTable table, int index) {
    try {
      return table.getEntry(index);
    } catch (ArrayIndexOutOfBoundsException ex) {
      throw new ArchiveException("The header block names the index " + index + ", which the table does not hold.");
    }
  }

  /**
   * An integer of the prefix's bits in the current byte, continued in the bytes after it.
   */
  private int integer(int prefix) {
    int max = (1 << prefix) - 1;
    int value = next() & max;
    if (value < max) {
      return value;
    }
    for (int shift = 0; shift < 28; shift += 7) {
      int b = next();
      value += (b & 0x7F) << shift;
      if ((b & 0x80) == 0) {
        return value;
      }
    }
    throw new ArchiveException("An integer of the header block is too large.");
  }

  private String string() {
    boolean huffman = (data[pos < end ? pos : end - 1] & 0x80) != 0;
    int length = integer(7);
    if (length > end - pos) {
      throw new ArchiveException("A string of the header block runs past its end.");
    }
    int start = pos;
    pos += length;
    if (!huffman) {
      return new String(data, start, length, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
    StringBuffer text = new StringBuffer();
    byte[] code = new byte[30];
    int bits = 0;
    for (int i = start; i < start + length; i++) {
      for (int shift = 7; shift >= 0; shift--) {
        code[bits++] = (byte) ((data[i] >>> shift) & 1);
        if (HUFFMAN.decode(java.util.Arrays.copyOf(code, bits), text)) {
          bits = 0;
        } else if (bits == code.length) {
          throw new ArchiveException("A Huffman-coded string of the header block is not valid.");
        }
      }
    }
    return text.toString();
  }

  private int next() {
    if (pos >= end) {
      throw new ArchiveException("The header block ends within a field.");
    }
    return data[pos++] & 0xFF;
  }
}
