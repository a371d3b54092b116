package NorriTix;

import java.util.ArrayList;

/**
 * The list the statement tree keeps its parts in: columns, arguments, tables, joins, sort items.
 */
public class ColumnDefList<T> extends ArrayList<T> {
    public ColumnDefList() {
    }
}
