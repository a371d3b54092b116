/*
 * Parses a statement made of a command followed by a qualified table name, and serializes back
 * only that table reference; clone copies state into an instance built without a dialect.
 */
package NorriTix;

final class TokenConnection extends BaseStatement {    
  /**
   * Public constructor
   * @param parser Statement parser
   * @param sld Dialect for the analyzed statements
   * @throws Exception
   */
  public TokenConnection(AlterParser parser, SqlDialectBase sld) throws Exception {
    super(sld);    
    
    parser.next(); // skip command
        
    // The split name yields three parts, passed in order to TableRef.
    String[] tableNames = ParameterCheck.splitQualifiedName(parser, sld);    
    table = new TableRef(tableNames[0], tableNames[1], tableNames[2]);
    tableName = table.getTableName();    
  }   
  
  private TokenConnection() {
    super(null);
  }
  
  @Override
  public void serialize(SqlBuilder output) throws Exception {
    output.append(table);
  }
  
  @Override
  public Object clone() {
    TokenConnection result = new TokenConnection();
    result.copyFrom(this);
    return result;
  }
  
  @Override
  protected void copyFrom(BaseStatement Source) {
    super.copyFrom(Source);
  }
}
