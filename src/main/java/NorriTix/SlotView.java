package NorriTix;

/**
 * A view of a symbol's slot (its symbol, frequency and successor) at an address.
 */
class SlotView extends SlotRef {
  SlotView(MemoryBlock memory, int position) {
    super(memory, position);
  }
}
