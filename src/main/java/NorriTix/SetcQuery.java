/*
 * A setc keyword statement. Its name comes from whichever of the four tag forms matched, or from
 * the original query text.
 */
package NorriTix;

import rssbus.RSBException;

public class SetcQuery extends SetKeyword
{
  static final TagSet SETC_KEY = new TagSet("setc", "rsb:setc",
      "api:setc", "arc:setc");

  private String name = null;

  public SetcQuery(ScriptNode args)
      throws ScriptException {
    super(args);
    name = SETC_KEY.tagOf(args);
  }

  public SetcQuery(String originalQuery, String statementTable,
                   String statementFilter, String query, String includeRowIndex,
                   String rowIndexPseudoColumnName)
      throws ScriptException {
    super(originalQuery, statementTable, statementFilter, query, includeRowIndex,
        rowIndexPseudoColumnName);
    name = originalQuery;
  }

  public String getName() {
    return name;
  }

  /**
   * A literal value wins over the source text; with neither set, the result is an empty string.
   */
  protected String resolveValue(ConnectionContext context) throws RSBException {
    String val = "";

    if (value == null && source != null) {
      val = source.getText();
    } else if (value != null) {
      val = value;
    }
    return val;
  }

  /**
   * Emits the keyword under the RSBSetcKeyWord name.
   */
  public void bindWriter(CodeBuilder tc) throws RSBException {
    if (tc instanceof CodeBuilder) {
      appendKeyword(tc, "RSBSetcKeyWord");
    } else {
      tc.append(getName());
    }
  }

}
