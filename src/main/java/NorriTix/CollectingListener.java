/*
 * Column visitor that appends every reported column to results in arrival order and ignores
 * errors, so a table that fails just adds no columns.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.List;

import rssbus.RSBException;

class CollectingListener
  implements ColumnVisitor
{
  List<ColumnInfo> results = new ArrayList();
  
  @Override
  public void onColumn(NodeCollection metadataProvider, TableRef table, BaseNamedItem parent, ColumnInfo column)
  {
    this.results.add(column);
  }
  
  @Override
  public void onError(NodeCollection metadataProvider, TableRef table, BaseNamedItem parent, RSBException exc, boolean[] control)
  {
  }
}
