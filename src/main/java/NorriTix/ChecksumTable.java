package NorriTix;

/**
 * The CRC-32 of each file of a 7-Zip folder, or -1 where the archive holds none.
 */
class ChecksumTable extends java.util.ArrayList<Long> {
}
