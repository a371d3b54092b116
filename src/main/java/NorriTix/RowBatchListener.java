package NorriTix;

/**
 * Used to push out batches of serialized rows.
 */
public interface RowBatchListener extends ProgressListener
{
   /**
    * Primary callback method used to push out rows serialized in to delimited strings.
    * @param colCount the number of columns
    * @param values values as a CSV value by row.
    */
   public void onRowBatch(int colCount, String[] values);
}
