package NorriTix;

/**
 *
 * Alter table statement.
 */
class AlterTableOperation
    extends AbstractRowSource {

  /**
   * Checks that the provider allows the operation.
   * @throws Exception if the operation is not allowed.
   */
  @Override
  protected void validateConnection() throws Exception {
    super.validateConnection();

    // The permission is checked only when checkPermissions is set, and a denial names ALTER in the
    // message.
    if (checkPermissions && !capabilities.supports(1)) {
      throw ExceptionFactory.create(
          "AlterTableStatement",
          "The provider does not allow the \"{0}\" operation.",
          new Object[] {"ALTER"}
      );
    }
  }
  
  /**
   * Builds the query execution options.
   * @return {@link ExecutionOptions} the resulting execution options.
   * @throws Exception if the execution options could not be created.
   */
  @Override
  protected ExecutionOptions buildResult() throws Exception {
    // Describes the item being altered.
    SequencedItem currentItem = new SequencedItem(request, parameters, null, null);

    // Obtain the current database connection.
    DbConnection connection = getConnection();
    // The statement prepared on the connection is kept in preparedStatement and then run with
    // the current parameters and options.
    preparedStatement = connection.prepare(currentItem);
    return connection.execute(preparedStatement, parameters, control);
  }
}
