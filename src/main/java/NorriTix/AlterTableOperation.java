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
  protected void validate() throws Exception {
    super.validate();

    // The permission is checked only when checkPermissions is set, and a denial names ALTER in the
    // message.
    if (checkPermissions && !permissions.allows(1)) {
      throw ErrorFactory.create(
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
  protected ExecutionOptions buildExecutionOptions() throws Exception {
    // Describes the item being altered.
    SequencedItem currentItem = new SequencedItem(tableName, schemaName, null, null);

    // Obtain the current database connection.
    DbConnection connection = getConnection();
    // buildSql receives the open connection. Its result is kept in sql and then run with the
    // current parameters and options.
    sql = buildSql(connection, currentItem);
    return connection.execute(sql, parameters, options);
  }
}
