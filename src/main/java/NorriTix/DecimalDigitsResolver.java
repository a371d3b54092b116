/*
 * Works out the decimal-digit count for a metadata row from its DataType and NumericScale columns,
 * and reports this value as an INTEGER column whose type info is built once and cached.
 */
package NorriTix;

class DecimalDigitsResolver extends ColumnValueProvider {
  private ResponseInfo typeInfo;

  @Override
  public Object getDecimalDigits(RequestContext context, ExecutionOptions row) throws Exception {
    // Both stay -1 when their column is absent, and NumericScale also falls back to -1 as toInt's
    // default.
    int dataType = -1;
    int numericScale = -1;

    RowSet rs = new RowSet(row.getColumns());

    int index = rs.findColumn("DataType", null);
    if(index > -1) dataType = (Integer)row.getValue(index, java.sql.Types.INTEGER);

    index = rs.findColumn("NumericScale", null);
    if(index > -1) numericScale = StringUtils.toInt((String)row.getValue(index, java.sql.Types.VARCHAR), -1);

    // With no known scale the result is null for every type; e.g. DECIMAL with scale "2" gives 2,
    // INTEGER with scale "0" gives 0, and VARCHAR gives null.
    if(numericScale > -1) {
      // Integer types have no decimal digits; decimal and floating types use the reported scale
      switch(dataType) {
        case java.sql.Types.TINYINT:
        case java.sql.Types.BIGINT:
        case java.sql.Types.INTEGER:
        case java.sql.Types.SMALLINT:
          return 0;
        case java.sql.Types.NUMERIC:
        case java.sql.Types.DECIMAL:
        case java.sql.Types.FLOAT:
        case java.sql.Types.DOUBLE:
          return numericScale;
        default:
          break;
      }
    }

    return null;
  }

  @Override
  public ResponseInfo getTypeInfo(RequestContext context) throws Exception {
    // Built once from the sizes of INTEGER, then reused for every later call.
    if(this.typeInfo == null) {
      int[] sizes = JdbcMetadataColumns.getColumnSizes(java.sql.Types.INTEGER, null, null);
      this.typeInfo = new ResponseInfo(java.sql.Types.INTEGER, sizes[0], sizes[1], sizes[2]);
    }
    return this.typeInfo;
  }
}
