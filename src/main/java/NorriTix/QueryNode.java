package NorriTix;

/**
 * A node of a query that a call or a table function hangs on: it hands on the parts it is made
 * of.
 */
public interface QueryNode {
    /**
     * The parts of the node; a node of one part gives itself.
     */
    QueryNode[] getParts();
}
