package NorriTix;

/**
 * When the auth type is CREDENTIALS (any case), resets every OAuth connection in the chain. Always
 * returns an empty result set.
 */
class ResetCredentialsAction extends AbstractRowSource {
  @Override
  protected ExecutionOptions execute() throws Exception {
    AuthSettings settings = request.getSettings();
    QueryVisitor visitor = ((ConnectionProperties) statement).getVisitor();
    if (visitor != null) visitor.finish();

    if (StringUtils.equalsIgnoreCase(settings.getAuthType(), "CREDENTIALS")) {
      DbConnection conn = getConnection();
      while (conn != null) {
        if (conn instanceof OAuthConnection) {
          try {
            ((OAuthConnection)conn).reset();
          } catch (Exception init) {
            // A failed reset is logged at level 2, and the loop goes on to the next connection.
            logger.log(MessageBuilder.format("Parameter: {0}", new Object[] {"ResetOAuth failed. " + "Error:" + StringUtils.describe(init)}), 2,
                    "EXEC", "Orignl");
          }
        }
        conn = conn.next();
      }
    }

    // limit(0) keeps the result set empty of rows.
    return new ResultSetBuilder(logger).limit(0).getResultSet();
  }
}
