/*
 * Table matching rules. A reference matches only when it is a simple table with a name that
 * ParameterCheck accepts, descent happens only into nested queries and nested joins, and toTable
 * returns a new reference with the same catalog, schema and table name.
 */
package NorriTix;

final class TableScopeRules implements TableMatcher
{
   @Override
   public TableRef toTable(TableRef table, TableKind kind)
   {
      // The copy keeps only catalog, schema and table; kind is ignored.
      return new TableRef(table.getCatalog(), table.getSchema(),
                                      table.getTableName());
   }

   @Override
   public boolean matches(TableRef table, TableKind kind)
   {
      return ((TableKind.SimpleTable == kind) &&
              (ParameterCheck.isValid(table.getTableName())) );
   }

   @Override
   public boolean shouldDescend(TableRef table, TableKind kind)
   {
      return ((TableKind.NestedQuery == kind) ||
              (TableKind.NestedJoin == kind)) ;
   }
}
