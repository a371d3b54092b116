/*
 * Mutable holder pairing an int value with a flag that starts false.
 */
package NorriTix;

class IntFlagHolder {
    int value;
    boolean flag = false;
    IntFlagHolder(int i) {
        value = i;
    }
}
