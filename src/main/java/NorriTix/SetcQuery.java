package NorriTix;

import rssbus.RSBException;

public class SetcQuery extends BaseQuery
{
  static final KeywordAlias SETC_KEY = new KeywordAlias("setc", "rsb:setc",
      "api:setc", "arc:setc");

  private String name = null;

  public SetcQuery(QueryArgs args)
      throws QueryException {
    super(args);
    name = SETC_KEY.lookup(args);
  }

  public SetcQuery(String originalQuery, String statementTable,
                   String statementFilter, String query, String includeRowIndex,
                   String rowIndexPseudoColumnName)
      throws QueryException {
    super(originalQuery, statementTable, statementFilter, query, includeRowIndex,
        rowIndexPseudoColumnName);
    name = originalQuery;
  }

  public String getName() {
    return name;
  }

  protected String resolveValue(ConnectionContext context) throws RSBException {
    String val = "";

    if (value == null && source != null) {
      val = source.getText();
    } else if (value != null) {
      val = value;
    }
    return val;
  }

  public void write(CodeBuilder tc) throws RSBException {
    if (tc instanceof TemplateBuilder) {
      appendKeyword((TemplateBuilder) tc, "RSBSetcKeyWord");
    } else {
      tc.append(getName());
    }
  }

}
