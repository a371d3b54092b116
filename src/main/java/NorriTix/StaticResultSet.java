/*
 * A result source with fixed column filters whose execute returns a cursor over an empty item
 * list.
 */
package NorriTix;

import java.util.ArrayList;

final class StaticResultSet extends ResultSetSource {

    public StaticResultSet(ColumnFilter[] cols) {
        super(null, null, cols);
    }

    @Override
    public ExecutionOptions execute() throws Exception {
        return new RSBItemCursor(owner, new ArrayList<>(), settings);
    }
}
