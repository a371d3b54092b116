package NorriTix;

/**
 * The source of the pages of an HTTP API a read goes through, kept in the context as
 * "pageprovider": the URL of the next page is set on it.
 */
public interface PageProvider {
  void setUrl(String url);
}
