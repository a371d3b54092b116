package NorriTix;

/**
 * The sizes of the files a 7-Zip folder's output is cut into.
 */
class EntryCache extends java.util.ArrayList<Long> {
}
