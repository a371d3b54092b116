package NorriTix;

import java.util.concurrent.locks.ReentrantLock;

/**
 * What the connections of the process share: schemaLock is held while a schema file is
 * generated, so that one is generated at a time.
 */
public final class GlobalState {
    public static final ReentrantLock schemaLock = new ReentrantLock();

    private GlobalState() {
    }
}
