package NorriTix;

import java.util.List;

/**
 * The ON condition of a join made from sources that were written apart by commas: the parts of
 * the WHERE condition, joined by AND at its top, that compare a column of the joined source with a
 * column of a source before it. A column written without its source is looked for in the schema.
 */
public class JoinCondition {
    private final Condition initial;
    private final List<Exception> errors;

    /**
     * initial is the condition the join has before any part is taken, or null.
     */
    public JoinCondition(Condition initial, List<Exception> errors) {
        this.initial = initial;
        this.errors = errors;
    }

    /**
     * Takes the parts of the select's WHERE that relate joined to a source of before, and gives
     * them, joined by AND, as the join's condition; WHERE keeps the other parts.
     */
    public Condition take(SelectListSource select, TableRef joined, List<TableRef> before, SchemaProvider schema) {
        ColumnDefList<Condition> parts = new ColumnDefList<Condition>();
        split(select.getWhere(), parts);
        Condition on = initial;
        Condition rest = null;
        for (Condition part : parts) {
            if (relates(part, joined, before, schema)) {
                on = on == null ? part : new CompositeCondition(on, LogicalOperator.And, part);
            } else {
                rest = rest == null ? part : new CompositeCondition(rest, LogicalOperator.And, part);
            }
        }
        select.setWhere(rest);
        return on;
    }

    private static void split(Condition c, List<Condition> parts) {
        if (c instanceof CompositeCondition && ((CompositeCondition) c).getOperator() == LogicalOperator.And
                && ((CompositeCondition) c).getLeft() instanceof Condition && ((CompositeCondition) c).getRight() instanceof Condition) {
            split((Condition) ((CompositeCondition) c).getLeft(), parts);
            split((Condition) ((CompositeCondition) c).getRight(), parts);
        } else if (c != null) {
            parts.add(c);
        }
    }

    private boolean relates(Condition part, TableRef joined, List<TableRef> before, SchemaProvider schema) {
        if (!(part instanceof ComparisonCondition)) {
            return false;
        }
        ComparisonCondition c = (ComparisonCondition) part;
        TableRef left = sourceOf(c.getLeft(), joined, before, schema);
        TableRef right = sourceOf(c.getRight(), joined, before, schema);
        return left != null && right != null && (left == joined) != (right == joined);
    }

    /**
     * The source among joined and before that a column comes from, or null.
     */
    private TableRef sourceOf(AbstractKeyParameter e, TableRef joined, List<TableRef> before, SchemaProvider schema) {
        if (!(e instanceof AliasedExpr) || ((AliasedExpr) e).getParentItem() != null) {
            return null;
        }
        AliasedExpr column = (AliasedExpr) e;
        ColumnDefList<TableRef> sources = new ColumnDefList<TableRef>();
        sources.addAll(before);
        sources.add(joined);
        TableRef found = null;
        for (TableRef source : sources) {
            boolean match;
            if (column.getParent() != null) {
                match = StringUtils.equalsIgnoreCase(column.getParent().getAlias(), source.getAlias());
            } else {
                match = hasColumn(source, column.getColumnName(), schema);
            }
            if (match) {
                if (found != null) {
                    return null;
                }
                found = source;
            }
        }
        return found;
    }

    private boolean hasColumn(TableRef source, String name, SchemaProvider schema) {
        if (schema == null || !source.isTable()) {
            return false;
        }
        try {
            for (ColumnInfo column : schema.getColumns(source.getCatalog(), source.getSchema(), source.getTableName())) {
                if (StringUtils.equalsIgnoreCase(column.getRemarks(), name)) {
                    return true;
                }
            }
        } catch (Exception e) {
            errors.add(e);
        }
        return false;
    }
}
