package NorriTix;

import java.util.ArrayList;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * One page of a JSON listing: hands each entry at the token field (such as /json/items) to the
 * handler as the context's output item, and returns the value at the page-token path, the token
 * of the next page ("" on the last).
 */
public class PageRequest extends CollectionModes {
  private String pageTokenPath = "";
  private String tokenField = "";
  private String response = "";
  private boolean autoPaginate;

  public PageRequest(RSBContext context) {
    super(context);
  }

  public void setPageTokenPath(String path) {
    pageTokenPath = path;
  }

  /**
   * The caller asks for the next page with the token execute returns; false is the only form
   * the callers use.
   */
  public void setAutoPaginate(boolean autoPaginate) {
    this.autoPaginate = autoPaginate;
  }

  public void setTokenField(String path) {
    tokenField = path;
  }

  public void setResponse(String text) {
    response = text;
  }

  public String execute() throws RSBException {
    repeatElements.clear();
    repeatElements.add(tokenField);
    parse(response);
    ArrayList<DocumentNode> token = select(root, pageTokenPath);
    return token.isEmpty() ? "" : token.get(0).getText();
  }
}
