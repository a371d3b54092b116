package NorriTix;

final class TableScopeRules implements ScopeRule
{
   @Override
   public ColumnRef2 copy(ColumnRef2 scope, ScopeType scopeType)
   {
      // The copy keeps only catalog, schema and table; scopeType is ignored.
      return new ColumnRef2(scope.getCatalog(), scope.getSchema(),
                                      scope.getTable());
   }

   @Override
   public boolean isSimpleTable(ColumnRef2 scope, ScopeType scopeType)
   {
      // Needs both the SimpleTable type and a table name that passes ParameterCheck.isValid.
      return ((ScopeType.SimpleTable == scopeType) &&
              (ParameterCheck.isValid(scope.getTable())) );
   }

   @Override
   public boolean isNested(ColumnRef2 scope, ScopeType scopeType)
   {
      // Nested queries and nested joins both count, whatever the scope holds.
      return ((ScopeType.NestedQuery == scopeType) ||
              (ScopeType.NestedJoin == scopeType)) ;
   }
}
