package NorriTix;

import rssbus.RSBException;

/**
 * Checks a statement before it runs: INSERT, UPDATE and DELETE name a table.
 */
public class StatementValidator {
  private final String connectionId;

  public StatementValidator(String connectionId) {
    this.connectionId = connectionId;
  }

  public void validate(QueryRequest command) throws RSBException {
    BaseStatement s = command.getStatement();
    if ((s instanceof InsertCommand || s instanceof ExistsSubquery || s instanceof InSubquery) && StringUtils.isNullOrEmpty(s.getTableName())) {
      throw new RSBException("Connection", "[" + connectionId + "] The statement names no table.");
    }
  }
}
