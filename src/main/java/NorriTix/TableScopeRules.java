package NorriTix;

final class TableScopeRules implements TableMatcher
{
   @Override
   public TableRef toTable(TableRef scope, TableKind scopeType)
   {
      // The copy keeps only catalog, schema and table; scopeType is ignored.
      return new TableRef(scope.getCatalog(), scope.getSchema(),
                                      scope.getTableName());
   }

   @Override
   public boolean matches(TableRef scope, TableKind scopeType)
   {
      // Needs both the SimpleTable type and a table name that passes ParameterCheck.isValid.
      return ((TableKind.SimpleTable == scopeType) &&
              (ParameterCheck.isValid(scope.getTableName())) );
   }

   @Override
   public boolean shouldDescend(TableRef scope, TableKind scopeType)
   {
      // Nested queries and nested joins both count, whatever the scope holds.
      return ((TableKind.NestedQuery == scopeType) ||
              (TableKind.NestedJoin == scopeType)) ;
   }
}
