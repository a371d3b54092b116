/*
 * Reads and writes one slot in a MemoryBlock at position pos. The slot holds two char-sized values
 * at pos and pos + 1, read as shorts, and a long at pos + 2 with the position of a linked slot.
 * copy and view make new objects over the same block and position.
 */
package NorriTix;

class SlotRef {

  private MemoryBlock m;
  int pos;

  public SlotRef(MemoryBlock m, int pos) {
    this.m = m;
    this.pos = pos;
  }

  public SlotRef copy() {
    return new SlotRef(m, pos);
  }

  public short getFirst() {
    return (short)m.getChar(pos);
  }

  public void setFirst(short value) {
    m.putChar(pos,(char)value);
  }

  public short getSecond() {
    return (short)m.getChar((pos + 1));
  }

  public void setSecond(short value) {
    m.putChar((pos + 1),(char)value);
  }

  public void addSecond(short value) {
    // The sum is cast back to short, so it wraps: 32767 plus 1 gives -32768.
    setSecond((short)(getSecond() + value));
  }

  public SlotLink getLink() {
    SlotLink link = null;
    int pos = (int)m.getLong(this.pos + 2);
    // a stored position of 0 means no link
    if (pos != 0) {
      link = new SlotLink(m, pos);
    }
    return link;
  }

  public void setLink(SlotLink link) {
    // A null link stores 0, which getLink reads back as no link.
    m.putLong((pos + 2),(link == null) ? (long)0 : link.address());
  }

  public SlotView view() {
    return new SlotView(m, pos);
  }
}
