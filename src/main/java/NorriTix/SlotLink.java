package NorriTix;

/**
 * The context a symbol's slot links to: its address in the memory.
 */
class SlotLink {
  private final MemoryBlock memory;
  private final int address;

  SlotLink(MemoryBlock memory, int address) {
    this.memory = memory;
    this.address = address;
  }

  long address() {
    return address;
  }
}
