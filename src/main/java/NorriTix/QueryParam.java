package NorriTix;

/**
 * A name and value of a request URL's query string.
 */
public class QueryParam {
  private final String name;
  private final String value;

  public QueryParam(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
