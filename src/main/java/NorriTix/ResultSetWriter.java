/*
 * Forwards column definitions, items and value rows to a ResultTarget. appendRows gives the target
 * one list of the base columns followed by the extra columns.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Vector;

import rssbus.RSBItem;

public class ResultSetWriter
        {
    ResultTarget target;

    ColumnInfo[] columns;

    public ResultSetWriter(ResultTarget resultTarget, ColumnInfo[] baseColumns) {
        this.target = resultTarget;
        this.columns = baseColumns;
    }

    public void appendRows(ColumnInfo[] extraColumns) {
        // Sized for both arrays; the base columns keep positions 0 to n-1, and the extra columns
        // follow in their given order.
        ArrayList<ColumnInfo> arrayList = new ArrayList<ColumnInfo>(this.columns.length + extraColumns.length);
        for (int i = 0; i < this.columns.length; i++) {
            arrayList.add(this.columns[i]);
        }
        for (int i = 0; i < extraColumns.length; i++) {
            arrayList.add(extraColumns[i]);
        }
        this.target.setColumns(arrayList);
    }

    public void writeItem(RSBItem item) {
        this.target.writeItem(item);
    }

    public void writeVector(Vector values) throws Exception {
        this.target.writeRow(values);
    }
}
