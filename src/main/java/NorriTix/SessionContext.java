/*
 * Extends a statement handle with a settable snapshot, a table context and a closed flag.
 */
package NorriTix;

public interface SessionContext extends StatementHandle {
    void setSnapshot(Snapshot snapshot);

    Snapshot getSnapshot();

    boolean isClosed();

    void setContext(TableRef context);

    TableRef getContext();
}
