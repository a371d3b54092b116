package NorriTix;

/**
 * The base-URI split of UriHelper (stripBaseUri, getBaseUri), which ConnectionConfig needs.
 * UriHelper itself lists and resolves files through the storage layer, which is not in the build
 * yet; when it joins, callers of this class point at UriHelper and this class is deleted.
 */
public class DataSourceUris {
  /**
  * Return a URI minus its base URI.
  *
  * @param uri the URI used to identify the connection and table
  * @return a URI that can be used to construct a full local or remote file path
  */
  public static String stripBaseUri(String uri) {
    String baseUri = getBaseUri(uri);
    return uri.substring(baseUri.length());
  }
  
  /**
   * Retrieve the baseUri from a URI if it is remote
   *
   * @param xcore the URI
   *
   * @return the baseUri portion of the URI, or an empty string
   */
  public static String getBaseUri(String xcore){
    String baseUri = null;
    if(xcore.toLowerCase().startsWith("sp://https://") || xcore.toLowerCase().startsWith("sp://http://")){
      RegexMatcher matcher = new RegexMatcher("([a-zA-Z]+:\\/\\/[a-zA-Z]+:\\/\\/(?:[^\\/])+)(\\/.*){0,1}");
      if (matcher.isMatch(xcore) && matcher.match(xcore).group(1)!= null)
        baseUri = matcher.match(xcore).group(1) + "/";
    }else if(xcore.toLowerCase().startsWith("ftp://") || xcore.toLowerCase().startsWith("ftps://") || xcore.toLowerCase().startsWith("sftp://")){
      RegexMatcher matcher = new RegexMatcher("([a-z]+:\\/\\/(?:[^\\/])+:[0-9]+)(\\/.*){0,1}");
      if (matcher.isMatch(xcore) && matcher.match(xcore).group(1) !=null) {
        baseUri = matcher.match(xcore).group(1) + "/";
      } else {
        matcher = new RegexMatcher("([a-z]+:\\/\\/(?:[^\\/])+)(\\/.*){0,1}");
        if (matcher.isMatch(xcore) && matcher.match(xcore).group(1)!=null) {
          baseUri = matcher.match(xcore).group(1) + "/";
        }
      }
    }else if(xcore.toLowerCase().startsWith("adl://")){
      RegexMatcher matcher = new RegexMatcher("adl:\\/\\/[a-zA-Z0-9]+\\.azuredatalakestore.net@");
      baseUri = (matcher.match(xcore).found()) ? matcher.match(xcore).group(0) : "adl://";
    }else if (xcore.toLowerCase().startsWith("abfs")) {
      RegexMatcher abfsMather = new RegexMatcher("(abfs[s]{0,1}:\\/\\/[a-z0-9-]+@[a-z0-9]+\\.dfs\\.core\\.windows\\.net)(\\/.*){0,1}");
      RegexMatcher abfsMather2 = new RegexMatcher("(abfs[s]{0,1}:\\/\\/[a-z0-9-]+)(\\/.*){0,1}");
      if (abfsMather.isMatch(xcore)) {
        baseUri = abfsMather.match(xcore).group(1) + "/";
      } else if(abfsMather2.isMatch(xcore)) {
        baseUri = abfsMather2.match(xcore).group(1) + "/";
      }
    }else{
      RegexMatcher matcher = new RegexMatcher("(^[a-z0-9]+:\\/\\/).*");
      if (matcher.isMatch(xcore))
        baseUri = matcher.match(xcore).group(1);
    }
    // The result is never null, so stripBaseUri can always take its length.
    baseUri = StringUtils.defaultIfEmpty(baseUri,"");
    return baseUri;
  }
}
