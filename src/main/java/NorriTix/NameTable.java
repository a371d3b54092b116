package NorriTix;

/**
 * The input streams of a 7-Zip folder that read packed streams, in the packed streams' order.
 */
class NameTable extends java.util.ArrayList<Integer> {
}
