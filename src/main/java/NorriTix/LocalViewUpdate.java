/*
 * Executes CREATE, ALTER and DROP LOCAL VIEW statements on the connection. validateConnection
 * rejects view statements when the provider lacks the required capability, and buildResult then
 * prepares and runs the statement with its parameters.
 */
package NorriTix;

class LocalViewUpdate
  extends AbstractRowSource
{
  @Override
  protected void validateConnection()
    throws Exception
  {
    super.validateConnection();
    // The statement kind is worked out only to name it in the error message; a kind that is not
    // recognized is reported as "Unknown".
    if ((isViewStatement) && (!capabilities.supports(4096)))
    {
      String str = "Unknown";
      if (statement.getCreateLocalView() != null) {
        str = "CREATE LOCAL VIEW";
      } else if (statement.getAlterLocalView() != null) {
        str = "ALTER LOCAL VIEW";
      } else if ((statement.getDropStatement() != null) && (StringUtils.equalsIgnoreCase(statement.getDropStatement().getObjectType(), "LOCAL VIEW"))) {
        str = "DROP LOCAL VIEW";
      }
      throw ExceptionFactory.create("UpdateViewStatement", "The provider does not allow the \"{0}\" operation.", new Object[] { str });
    }
  }
  
  @Override
  protected ExecutionOptions buildResult()
    throws Exception
  {
    // The statement is wrapped in a SequencedItem and prepared first, and the prepared result is
    // kept in the field before execution.
    Object sequencedItem = new SequencedItem(statement, parameters, null, null);
    DbConnection connection = getConnection();
    preparedStatement = connection.prepare((SequencedItem)sequencedItem);
    return connection.execute(preparedStatement, parameters, control);
  }
}
