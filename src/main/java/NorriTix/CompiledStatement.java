package NorriTix;

import java.util.List;

/**
 * A SQL text of several statements, one command each, run one after another with the same
 * parameters: the current command is the first until moveNext moves on.
 */
public class CompiledStatement {
    private final List<AbstractRowSource> sources;
    private final ParameterList parameters;
    private int current;
    private boolean closed;

    public CompiledStatement(List<AbstractRowSource> sources, ParameterList parameters) {
        this.sources = sources;
        this.parameters = parameters;
    }

    /**
     * The command the statement is at; null past the last.
     */
    public AbstractRowSource getCurrentSource() {
        return current < sources.size() ? sources.get(current) : null;
    }

    /**
     * Moves to the next command; false when there is none.
     */
    public boolean moveNext() {
        if (current < sources.size()) {
            current++;
        }
        return current < sources.size();
    }

    public ParameterList getParameters() {
        return parameters;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Closes the commands not yet run past.
     */
    public void close() throws Exception {
        closed = true;
        for (int i = current; i < sources.size(); i++) {
            sources.get(i).close();
        }
    }
}
