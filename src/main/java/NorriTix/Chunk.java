/*
 * Pairs a byte array with an int offset that starts at zero.
 */
package NorriTix;

class Chunk {
    byte[] bytes;
    int offset = 0;
}
