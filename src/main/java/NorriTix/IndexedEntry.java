package NorriTix;

/**
 * An entry known by two keys.
 */
interface IndexedEntry {
  int getFirstKey();

  int getSecondKey();
}
