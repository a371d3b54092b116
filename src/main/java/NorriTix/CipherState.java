/*
 * Holds a cipher algorithm together with a sequence number, a reset flag and a running counter,
 * and passes data, key and finish calls on to the algorithm. initAlgorithm or setAlgorithm must
 * run before any of the forwarding methods, because those dereference algorithm directly.
 */
package NorriTix;

class CipherState {
    public CipherAlgorithm algorithm;
    private int sequence;
    private boolean reset = false;
    private long counter = 0;

    public void initAlgorithm(int algo) throws Exception {
        algorithm = CipherAlgorithm.forId(algo);
    }

    public void setAlgorithm(CipherAlgorithm algo) throws Exception {
        algorithm = algo.copy();
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int value) {
        sequence = value;
    }

    /**
     * Sets the flag and restarts the counter at 0; nothing in this class clears the flag again.
     */
    public void resetState() {
        reset = true;
        counter = 0;
    }

    public boolean isReset() {
        return reset;
    }

    /**
     * Post-increment returns the current value, so the first call after a reset returns 0.
     */
    public long nextCounter() {
        return counter++;
    }

    public void update(byte[] data) throws CipherException {
        algorithm.update(data);
    }

    public void updateWithKey(byte[] data, byte[] digest) throws CipherException {
        algorithm.updateWithKey(data, digest);
    }

    public byte[] finish() throws CipherException {
        return algorithm.doFinal();
    }

    public void setKey(byte[] key) {
        algorithm.setKey(key);
    }

    public byte[] getOutput() {
        return algorithm.getOutput();
    }
}
