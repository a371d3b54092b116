package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Pages through a query's rows: by offset and page size (type 1) when the query has a LIMIT, or
 * by the token the source gives for the next page (type 2) when NextPageToken is asked for; type
 * 0 does not page. The parameters of the next page are written onto the item of the request.
 */
public class Pager {
  private int offset;
  private int pageSize;
  private String token;
  private String sentToken;
  private int rows;
  private RSBContext context;

  public Pager(RSBItem output, int keysetCursor, int keysetLimit) throws RSBException {
    offset = keysetCursor;
    pageSize = keysetLimit;
    token = output.getAttr("NextPageToken");
  }

  public int getPagingType() {
    return token != null ? 2 : pageSize > 0 ? 1 : 0;
  }

  public void setContext(RSBContext context) {
    this.context = context;
  }

  /**
   * Takes the page size and token the item gives; with allowOther, those of the context's input
   * where the item has none.
   */
  public void readInput(RSBItem input, boolean allowOther) throws RSBException {
    pageSize = StringUtils.toInt(input.getAttr("pagesize"), pageSize);
    token = StringUtils.defaultIfEmpty(input.getAttr("NextPageToken"), token);
    if (allowOther && context != null && token == null) {
      token = context.getInput("NextPageToken");
    }
  }

  public void writeParams(RSBItem output) throws RSBException {
    if (getPagingType() == 1) {
      output.setAttr("offset", "" + offset);
      output.setAttr("pagesize", "" + pageSize);
    } else if (getPagingType() == 2) {
      output.setAttr("pagetoken", token);
      sentToken = token;
    }
  }

  /**
   * Counts a row read; a row that carries NextPageToken gives the next page's token.
   */
  public void updateFrom(RSBItem row) throws RSBException {
    rows++;
    offset++;
    if (row.getAttr("NextPageToken") != null) {
      token = row.getAttr("NextPageToken");
    }
  }

  public boolean hasMorePages(RSBItem row) {
    return getPagingType() == 2 ? token != null && !token.equals(sentToken) : pageSize > 0 && rows > 0 && rows % pageSize == 0;
  }
}
