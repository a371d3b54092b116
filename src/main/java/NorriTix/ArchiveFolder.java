package NorriTix;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of a 7-Zip archive: its coders (ArchiveIndex) and where its packed streams stand, and
 * the files its output is cut into.
 */
class ArchiveFolder extends ArchiveIndex {
  /** The indexes in the archive's entries of the folder's files, in their order. */
  List<Integer> fileIndexes = new ArrayList<Integer>();
  /** The index of the folder's first packed stream. */
  int streamIndex;
  /** The archive file, the offset of its first packed stream and the sizes of its packed streams. */
  RandomAccessSource source;
  long packOffset;
  long[] packSizes;
}
