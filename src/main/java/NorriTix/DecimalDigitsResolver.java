package NorriTix;

class DecimalDigitsResolver extends ColumnValueProvider {
  private ResponseInfo typeInfo;

  @Override
  public Object getDecimalDigits(RequestContext context, ExecutionOptions row) throws Exception {
    int dataType = -1;
    int numericScale = -1;

    // Columns are looked up by name; a missing one leaves its value at -1, so the result is null.
    RowSet rs = new RowSet(row.getColumns());

    int index = rs.findColumn("DataType", null);
    if(index > -1) dataType = (Integer)row.getValue(index, 4);

    index = rs.findColumn("NumericScale", null);
    // Scale arrives as text; an unparsable value counts as missing.
    if(index > -1) numericScale = StringUtils.toInt((String)row.getValue(index, 12), -1);

    if(numericScale > -1) {
      // Integer types have no decimal digits; decimal and floating types use the reported scale
      switch(dataType) {
        case -6:
        case -5:
        case 4:
        case 5:
          return 0;
        case 2:
        case 3:
        case 6:
        case 8:
          return numericScale;
        default:
          break;
      }
    }

    // Null for unlisted types or an unknown scale.
    return null;
  }

  @Override
  public ResponseInfo getTypeInfo(RequestContext context) throws Exception {
    // Built once from the sizes of INTEGER, then reused for every later call.
    if(this.typeInfo == null) {
      int[] sizes = JdbcMetadataColumns.getColumnSizes(4, null, null);
      this.typeInfo = new ResponseInfo(4, sizes[0], sizes[1], sizes[2]);
    }
    return this.typeInfo;
  }
}
