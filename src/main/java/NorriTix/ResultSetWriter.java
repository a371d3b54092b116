package NorriTix;

import java.util.ArrayList;
import java.util.Vector;

import rssbus.RSBItem;

public class ResultSetWriter
        {
    ResultTarget target;

    ColumnInfo[] columns;

    public ResultSetWriter(ResultTarget paramTarget, ColumnInfo[] paramArrayOfColumnInfo) {
        this.target = paramTarget;
        this.columns = paramArrayOfColumnInfo;
    }

    /**
     * Builds the constructor's columns followed by the given ones, for example 3 + 2 = 5.
     * this.columns is not updated, so every call starts again from the constructor's columns.
     */
    public void appendRows(ColumnInfo[] paramArrayOfColumnInfo) {
        ArrayList<ColumnInfo> arrayList = new ArrayList<ColumnInfo>(this.columns.length + paramArrayOfColumnInfo.length);
        for (int i = 0; i < this.columns.length; i++) {
            arrayList.add(this.columns[i]);
        }
        for (int i = 0; i < paramArrayOfColumnInfo.length; i++) {
            arrayList.add(paramArrayOfColumnInfo[i]);
        }
        this.target.setColumns(arrayList);
    }

    public void writeItem(RSBItem paramRSBItem) {
        this.target.writeItem(paramRSBItem);
    }

    public void writeVector(Vector paramVector) throws Exception {
        this.target.writeRow(paramVector);
    }
}
