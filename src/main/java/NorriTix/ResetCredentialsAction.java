/*
 * Row source that first finishes any visitor on the connection. When the auth type is CREDENTIALS,
 * ignoring case, it walks the chain of wrapped connections and resets each PlainAuthLayer. A
 * failed reset is logged at level 2 and the walk continues. The result is an empty result set,
 * because the query is limited to zero rows.
 */
package NorriTix;

class ResetCredentialsAction extends AbstractRowSource {
  @Override
  protected ExecutionOptions buildResult() throws Exception {
    ProviderConnection settings = getSettings();
    QueryVisitor visitor = connection.getProperties().getVisitor();
    if (visitor != null) visitor.finish();

    if (StringUtils.equalsIgnoreCase(settings.getAuthType(), "CREDENTIALS")) {
      DbConnection conn = getConnection();
      while (conn != null) {
        if (conn instanceof PlainAuthLayer) {
          try {
            ((PlainAuthLayer)conn).reset();
          } catch (Exception init) {
            connection.logMessage(ExceptionFactory.format("Parameter: {0}", new Object[] {"ResetOAuth failed. " + "Error:" + StringUtils.describe(init)}), 2,
                    "EXEC", "Orignl");
          }
        }
        conn = conn.getWrapped();
      }
    }

    return new QueryBuilder(source, null).limit(0).getResultSet();
  }
}
