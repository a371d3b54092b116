/*
 * Implements MemoryAccess by passing long reads and writes straight to ByteUtils with the same
 * arguments.
 */
package NorriTix;

class MemoryAccessor extends MemoryAccess {
  @Override
  public void putLong(long ptr, byte[] buf, int offset, int bytesNum) {
    ByteUtils.putLong(ptr, buf, offset, bytesNum);
  }

  
  @Override
  public long getLong(byte[] buf, int offset, int bytesNum) {
    return ByteUtils.getLong(buf, offset, bytesNum);
  }
}
