package NorriTix;

/**
 * The unpacked sizes of a 7-Zip folder's output streams.
 */
class OffsetList extends java.util.ArrayList<Long> {
}
