package NorriTix;

/**
 * A coder of a 7-Zip folder as the archive describes it: the method id (signature), the counts
 * of its output (size) and input streams, and its properties.
 */
class Entry {
  long signature;
  int size = 1;
  int inputs = 1;
  byte[] properties = new byte[0];
}
