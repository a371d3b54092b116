/*
 * Walks statement columns with a NodeParser and gathers one ColumnFilter for each column the
 * parser reports. collectAll visits every column definition of the parser's statement, collect
 * visits a single item, and firstOf keeps only the first reported column, or null when none is
 * reported. Each call uses a fresh NodeCollector. Its onColumn chooses the container and label
 * names for each result from the node kind, while onError ignores reported errors.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.List;

import rssbus.RSBException;

public final class NodeCollection {

    private NodeParser parser;

    public NodeCollection(NodeParser parser) {
        this.parser = parser;
    }

    /**
     * Builds its own parser from the connection settings and the statement.
     */
    public NodeCollection(ConnectionProperties conn, BaseStatement stmt) {
        parser = new NodeParser(conn, stmt);
    }

    public BaseStatement getContext() {
        return parser.getStatement();
    }

    public List<ColumnFilter> collectAll() throws Exception {
        ColumnDefList defs;
        // All visits share one collector, so results follow column order and their positions run
        // on across columns instead of restarting.
        int total = (defs = getContext().getColumns()).size();
        NodeCollector collector = new NodeCollector();

        for (int i = 0; i < total; i++) {
            parser.visit((BaseNamedItem) defs.get(i), collector);
        }
        return collector.results;
    }

    public List<ColumnFilter> collect(BaseNamedItem ctx) throws Exception {
        NodeCollector collector = new NodeCollector();
        parser.visit(ctx, collector);
        return collector.results;
    }

    public ColumnFilter firstOf(BaseNamedItem ctx) throws Exception {
        NodeCollector collector = new NodeCollector();
        // The whole item is visited even though only the first result is kept.
        parser.visit(ctx, collector);
        return (collector.results.size() > 0) ? collector.results.get(0) : null;
    }

    class NodeCollector implements ColumnVisitor {

        /**
         * Filled in reporting order; each result's position is its index in this list.
         */
        public final List<ColumnFilter> results = new ArrayList<ColumnFilter>();

        public NodeCollector() {
        }

        @Override
        public void onColumn(NodeCollection parser, TableRef ref, BaseNamedItem node, ColumnInfo c) {
            ColumnFilter r;
            if (node instanceof StarColumn) {

                if (node.getParent() == null) {

                    // A star column with no parent takes its container from the column itself;
                    // position is the count collected so far, so the third reported column gets 2.
                    r = toResult(results.size(), c, null, null);
                } else {

                    r = toResult(results.size(), c, ref.getTableName(), null);
                }
            } else if (node instanceof AliasedExpr) {

                // The container is the reference's target table when one exists, else the
                // reference's own table; with no reference, toResult falls back to the column's
                // table.
                String container = null;
                if (ref != null) {
                    container = (ref.getTarget() == null) ? ref.getTableName() : ref.getTarget().getTableName();
                }
                r = toResult(results.size(), c, container, node.getAlias());
            } else {

                r = toResult(results.size(), c, null, node.getAlias());
            }
            results.add(r);
        }

        @Override
        public void onError(NodeCollection parser, TableRef ref, BaseNamedItem node, RSBException ex, boolean[] abort) {
        }

        /**
         * A null container falls back to the column's table name and a null label to its remarks;
         * for example, container null and table orders give orders.
         */
        private ColumnFilter toResult(int pos, ColumnInfo c, String containerName, String labelName) {
            if (containerName == null)
                containerName = c.getTableName();
            if (labelName == null)
                labelName = c.getRemarks();
            return new ColumnFilter(pos, c
                    .getCatalog(), c
                    .getSchema(), c
                    .getTableName(), containerName, c
                    .getRemarks(), labelName, c
                    .getDataType(), c
                    .getColumnSize(), c
                    .getDecimalDigits(), c
                    .getNumPrecRadix(), c
                    .getNullable(), c
                    .isAutoIncrement(), c
                    .isSearchable(), c
                    .isReadOnly(), c
                    .isWritable(), c
                    .isDefinitelyWritable(), c
                    .isSigned(), c
                    .isUnsigned(), c
                    .getDefaultValue(), c
                    .getSourceName(), ColumnFilter.properties(c));
        }
    }
}
