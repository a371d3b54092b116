package NorriTix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
* Utility methods for URI and connection management
*/
public class UriHelper {
  public static final String ATTR_URI="URI";
  public static final String ATTR_BASE_URI="BaseURI";
  public static final String ATTR_DATA_SOURCE="DataSource";
  public static final String ATTR_DIRECTORY_RETRIEVAL_DEPTH="DirectoryRetrievalDepth";
  public static final String ATTR_INCLUDE_FILES="IncludeFiles";
  public static final String ATTR_INCLUDE_SUBDIRECTORIES="IncludeSubdirectories";
  public static final String ATTR_STORAGE_BASE_URL="StorageBaseURL";
  public static final String ATTR_OVERRIDE_CHARSET="OverrideCharset";
  
  public static final String OTHER_URI_KEY="other:uri";
  public static final int NOT_FOUND = -1;
  public static final String DISABLED_VALUE="disabled";

  /**
  * Returns a list of matching files, if any,  for a URI that included a
  * wildcard
  *
  * @param templateUri the URI that included a wildcard
  * @param item the RSBItem that contains connection settings as attributes
  *
  * @return a list of matching files matching the template URI
  */
  public static String[] expandPaths(String templateUri,RSBItem item,boolean isFTPFile) throws RSBException {
    return expandPathsBy(templateUri, item, isFTPFile, '*');
  }

  public static String[] expandPathsBy(String templateUri,RSBItem item,boolean isFTPFile,char wildcard) throws RSBException{
    String uri = templateUri;
    String[] files = null;
    char pathSep='/';

    // Null or empty input returns null, and listMatchingFilesBy then does nothing.
    if (StringUtils.isNullOrEmpty(uri)) return files;

    // HTTP URIs are used as a single file
    if (uri.startsWith("http://") || uri.startsWith("https://")) return new String[] {uri};

    String includeFiles = StringUtils.defaultIfEmpty(item.getAttr(UriHelper.ATTR_INCLUDE_FILES),"").toLowerCase();
    String[] filter = StringUtils.split(includeFiles.toLowerCase(), false, ",");
    //try to guess path separator
    int firstTestPathSep=uri.indexOf('/',1);
    if (firstTestPathSep>0) pathSep='/';
    else pathSep='\\';

    if(isFTPFile){
      boolean foundMatch = false;
      for(String ext : filter){
        // An FTP URI passes only if it ends with "." plus one of the IncludeFiles entries;
        // anything else, a wildcard included, is rejected.
        if(uri.endsWith("." + ext.toLowerCase())){
          foundMatch = true;
          break;
        }
      }
      if(foundMatch == false)
        throw new ConnectorException("Only a single file may be specified at this time.");
      else
        return new String[] {uri};
    }

    // Remote URIs are left unexpanded and the result stays null; listMatchingFilesBy lists them
    // remotely instead.
    if(!isRemoteUri(uri)){  //Do not expect wildcard to be in files stored in remote destinations. 
      if (uri.startsWith("file://"))
        uri = StringUtils.toLocalPath(uri);

      int indexOfWildcard = uri.indexOf(wildcard);
      int lastIndexOfPathSep = uri.lastIndexOf(pathSep);
      int lastIndexOfDot = uri.lastIndexOf('.');

      // assume last item is directory, not file
      boolean isDir = lastIndexOfDot<lastIndexOfPathSep;

      boolean hasDirWC = false;
      boolean hasFileWC = false;

      // A wildcard at index 0 is ignored, since the test is > 0, not >= 0.
      if (indexOfWildcard>0) {
        if(isDir || (indexOfWildcard<lastIndexOfPathSep)){
          hasDirWC = true;
        }
        if (!isDir && uri.lastIndexOf(wildcard)>lastIndexOfPathSep) {
          hasFileWC = true;
        }
      }
      // A plain file path is returned without checking that it exists.
      if (!isDir && !hasDirWC && !hasFileWC) {
        //I am the file.
        return new String[] {uri};
      }

      String basePath = uri;
      String matchingFilesMask = "*";



      if (!isDir && lastIndexOfDot>lastIndexOfPathSep) {
        // assume that matching files are part of the path
        matchingFilesMask = uri.substring(lastIndexOfPathSep+1);
        if(hasDirWC){
          //get rid of the file mask, leaving the directory structure
          basePath = basePath.substring(0,lastIndexOfPathSep);
        }
      }
      String[] matchingDirs = new String[0];


      if(hasDirWC){
        basePath = basePath.substring(0,indexOfWildcard);
        //get rid of the directory mask
        int lastIndexOfSlash = basePath.lastIndexOf(pathSep);
        basePath=basePath.substring(0,lastIndexOfSlash);
        if (!matchingFilesMask.equals(wildcard+"")) {
          matchingDirs = StringUtils.split(uri.substring(lastIndexOfSlash+1,lastIndexOfPathSep),true,""+pathSep);
        } else {
          matchingDirs = StringUtils.split(uri.substring(lastIndexOfSlash+1),true,""+pathSep);
        }
      } else if(!isDir && matchingFilesMask.indexOf(wildcard)>=0){
        //Mask was appended.
        basePath = StringUtils.getDirectoryName(uri);
      }

      ArrayList<String> dirs = new ArrayList<String>();
      collectMatchingFiles(basePath, matchingFilesMask, filter, matchingDirs, 0, wildcard, dirs);
      if (!hasDirWC && StringUtils.toBoolean(item.getAttr(ATTR_INCLUDE_SUBDIRECTORIES), false)) {
        collectSubdirectories(basePath, matchingFilesMask, filter, StringUtils.toInt(item.getAttr(ATTR_DIRECTORY_RETRIEVAL_DEPTH), -1), wildcard, dirs);
      }
      files = dirs.toArray(new String[]{});
    }

    return files;
  }
  
  /**
  * Tries to match the supplied table name to a URI
  *
  * @param context the RSBContext
  * @param item the RSBItem containing input values supplied to context.Call()
  * @param itemTable the table that contains the values that appear in the item object
  * @param tableName the name of the table that is being referenced in the query
  *
  * @return a URI that will match the specified table name
  */
  public static String resolveTableUri(RSBContext context, RSBItem item, String itemTable, String tableName) throws RSBException{
    ConnectionProperties xcore = (ConnectionProperties)context.getObject("connection");
    ItemKey[] tables=null;
    String resolvedtable=null;
    try{
      tables = xcore.getTables(null, null, null);
    }catch(Exception e){
      throw new ConnectorException(e);
    }
    String baseUri = item.getAttr(ATTR_URI);

    // a streamed table that is not among the known tables keeps the base URI
    if (StringUtils.equalsIgnoreCase(tableName, "streamedtable")) {
      TableSchema scm = new TableSchema(tables);
      if (!scm.hasTable("streamedtable")) {
        return baseUri;
      }
    }

    boolean includeSubDirs = xcore.getBoolean("IncludeSubdirectories", false);
    boolean isBaseUriRemote = isRemoteUri(baseUri);

    String[] fileTypes = StringUtils.defaultIfEmpty(xcore.get("IncludeFiles"), itemTable).split(",");
    String adjustedTableNameFwdSlash = tableName;
    String adjustedTableNameBackSlash = tableName;
    if(includeSubDirs){
      // replace _ with / or \ for subdirectories
      adjustedTableNameFwdSlash = tableName.replace("_","/");
      // With subdirectories on, '_' stands for a separator and the last extension is dropped:
      // "sub_dir_file.csv" gives "sub/dir/file" and "sub\dir\file".
      adjustedTableNameFwdSlash = !adjustedTableNameFwdSlash.contains(".") ? adjustedTableNameFwdSlash : adjustedTableNameFwdSlash.substring(0, adjustedTableNameFwdSlash.lastIndexOf("."));
      adjustedTableNameBackSlash = tableName.replace("_","\\");
      adjustedTableNameBackSlash = !adjustedTableNameBackSlash.contains(".") ? adjustedTableNameBackSlash : adjustedTableNameBackSlash.substring(0, adjustedTableNameBackSlash.lastIndexOf("."));
    }
    // Keys are base-relative paths without extension, separators turned into '_', lowercased;
    // values are the extension. "C:/data/sub/orders.csv" under "C:/data" gives "sub_orders" ->
    // "csv".
    Hashtable tableMap = buildTableIndex(tables, fileTypes, baseUri);

    // convert the table name to lowercase to avoid case differences with other values
    String tableKey = tableName.toLowerCase();
    String extension = null;
    // The extension is split on the last dot: "Orders.CSV" gives key "orders" and extension "csv".
    if(tableKey.contains(".")){
      int dotIdx = tableKey.lastIndexOf(".");
      tableKey = tableKey.substring(0,dotIdx);
      extension = tableName.substring(dotIdx+1).toLowerCase();
    }
    String[] limitExtension=null;
    String uriBackMask=null;
    // The table counts as indexed only if its key exists and any extension given matches the
    // indexed one. Only then are the masks set that the exact-extension check below needs.
    if(tableMap.containsKey(tableKey) && (extension==null || extension.equals(tableMap.get(tableKey)))){
      limitExtension = extension != null ? new String[] {extension} : fileTypes;

      // the forward mask is also the fallback result
      if(!isBaseUriRemote){
        // Local bases are joined with combinePath. Remote bases are concatenated directly, so they
        // must already end with a separator.
        uriBackMask = StringUtils.combinePath(baseUri,tableKey.replace("_","\\")).toLowerCase();
        resolvedtable = StringUtils.combinePath(baseUri, tableKey ).toLowerCase();
      } else {
        uriBackMask = (baseUri + tableKey.replace("_","/")).toLowerCase();
        resolvedtable = (baseUri + tableKey ).toLowerCase();
      }
    }

    for(ItemKey table : tables){
      String curUri = table.getProperty(OTHER_URI_KEY);
      if((!StringUtils.isNullOrEmpty(curUri))){
        String strippedUri;

        if(limitExtension!=null){
          strippedUri = curUri.toLowerCase();
          try {
            if (isBaseUriRemote == false){
              strippedUri = stripBaseUri(strippedUri);
              String tmpUri = StringUtils.getFileName(strippedUri);
              String uriPath = "/";
              try{
                uriPath = StringUtils.getDirectoryName(strippedUri);
              }catch(Exception e){
              }
              strippedUri = StringUtils.combinePath(uriPath,tmpUri.replace("_","\\").replace("/","\\")).toLowerCase();
            } else {
              strippedUri = strippedUri.replace("_","/");
            }
          } catch (IOException e) {
          }
          
          boolean foundMatch = false;
          for(String ext:limitExtension){
            // Both the forward-slash and the backslash mask are compared, so either separator
            // style in the listed URI matches.
            if((resolvedtable + "." + ext.toLowerCase()).equals(strippedUri) || (uriBackMask + "." + ext.toLowerCase()).equals(strippedUri)){
              resolvedtable = curUri;
              foundMatch = true;
            }
          }
          //If we found an extension match then the table is resolved
          if(foundMatch == true) return resolvedtable;
        }
        /*
        1) tableURI directory or file names may have underscores or
        backslashes. These will be combined with the baseURI to create a
        slash-delimited path. The slashes may then be used to find the
        respective directory or filename.
        */
        try {
          strippedUri = StringUtils.getFileName(stripBaseUri(curUri));
          String curUriShort = StringUtils.getBaseName(curUri);


          boolean duplicateName = false;
          // With isRecursive true, isUnderDirectory compares the whole path to the base, so when
          // the base ends with the table name only the base URI itself qualifies. Remote bases
          // without subdirectories accept any entry when the table name has no dot.
          if (isUnderDirectory(curUri, baseUri, baseUri.endsWith(tableName)) || (isBaseUriRemote == true && !includeSubDirs && !tableName.contains("."))) {
            duplicateName= true;
          }

          // Three name forms are accepted: the file name, the stem (only for dotless table names)
          // and the file name with dots removed, e.g. "orderscsv" for "orders.csv".
          if((tableName.equalsIgnoreCase(strippedUri) || (!tableName.contains(".") && tableName.equalsIgnoreCase(curUriShort)) || tableName.equalsIgnoreCase(StringUtils.replace(strippedUri,".",""))) && duplicateName == true){
            return curUri;
          }

          // Suffix matches overwrite resolvedtable without returning, so the last matching table
          // in the list wins unless an earlier check returns.
          if(includeSubDirs && adjustedTableNameFwdSlash.contains("/")){
            int dotIdx = curUri.contains(".") ? curUri.lastIndexOf(".") : curUri.length();

            String fileNameWithoutExt = curUri.substring(0, dotIdx).toLowerCase();
            String filePathWithoutExt = curUri.replace(".","").toLowerCase();

            if(fileNameWithoutExt.endsWith(adjustedTableNameFwdSlash.toLowerCase())) {
              resolvedtable = curUri;
            } else if (filePathWithoutExt.endsWith(adjustedTableNameFwdSlash.toLowerCase())){
              resolvedtable = curUri;
            }
          }

          if(includeSubDirs && adjustedTableNameBackSlash.contains("\\")){
            int dotIdx = curUri.contains(".") ? curUri.lastIndexOf(".") : curUri.length();

            String fileNameWithoutExt = curUri.substring(0, dotIdx).toLowerCase();
            String filePathWithoutExt = curUri.replace(".","").toLowerCase();

            if(fileNameWithoutExt.endsWith(adjustedTableNameBackSlash.toLowerCase())) {
              resolvedtable = curUri;
            } else if (filePathWithoutExt.endsWith(adjustedTableNameBackSlash.toLowerCase())){
              resolvedtable = curUri;
            }
          }

          
        } catch (IOException e) {
        }
      }
    }

    // This is null when the table is neither indexed nor matched by any listed URI.
    return resolvedtable;
  }

  /**
  * Adds the matching files of the subfolders, depth levels down (-1 for all).
  */
  private static void collectSubdirectories(String basePath, String matchingFilesMask, String[] filter, int depth, char wildcard, ArrayList<String> dirs) throws RSBException {
    if (depth == 0) return;
    String[] subs;
    try {
      subs = StringUtils.listDirectories(basePath, "*");
    } catch (IOException e) {
      throw new ConnectorException(e);
    }
    for (String sub : subs) {
      collectMatchingFiles(sub, matchingFilesMask, filter, new String[0], 0, wildcard, dirs);
      collectSubdirectories(sub, matchingFilesMask, filter, depth - 1, wildcard, dirs);
    }
  }

  /**
  * Recursively call matching list of files which would further be a subset of the complete table request.
  */
  protected static void collectMatchingFiles(String basePath, String matchingFilesMask, String[] filter, String[] matchingDirs, int recurse,char wildcard,ArrayList<String> dirs) throws RSBException{
    try{
      // recurse indexes matchingDirs; each level lists subdirectories of basePath matching that
      // segment.
      if(recurse < matchingDirs.length){
        //Need to recurse down another level
        String curPath = matchingDirs[recurse];
        String[] paths = StringUtils.listDirectories(basePath, curPath);
        for(String path : paths){
          collectMatchingFiles(path, matchingFilesMask, filter, matchingDirs, recurse+1,wildcard,dirs);
        }
      }else{
        // When the mask is the bare wildcard, or has no wildcard but contains '*', every file is
        // listed and the extension filter decides. The caller's filter array is trimmed and
        // lowercased in place.
        if (matchingFilesMask.equals("" + wildcard) || (matchingFilesMask.indexOf(wildcard)<0 && matchingFilesMask.indexOf('*')>=0)){
          matchingFilesMask = "*";
          for(int i = 0; i < filter.length; i++)
            filter[i] = filter[i].trim().toLowerCase();
        }
        String[] rawFiles = StringUtils.listFiles(basePath,matchingFilesMask);
        for(String curFile : rawFiles){
          // A null or empty filter keeps every listed file.
          if(filter==null || filter.length == 0){
            dirs.add(curFile);
          }else{
            // A file matching several filter entries is added once.
            for(int i = 0; i < filter.length; i++){
              if(curFile.toLowerCase().endsWith(filter[i])){
                dirs.add(curFile);
                break;
              }
            }
          }
        }
      }
    }catch(Exception e){
      // Every failure, listing errors included, is rethrown as a ConnectorException.
      throw new ConnectorException(e);
    }
  }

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
      RegexMatcher matcher = new RegexMatcher("adl:\\/\\/[a-zA-Z0-9]+\\.azuredatalakestore.net[@/]");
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
  
  private static boolean isUnderDirectory(String path, String dir, boolean isRecursive) {
    String sep="\\";
    String test = dir.replace("/",sep);
    if (!test.endsWith(sep)) test = test + sep;
    String filePath = path.replace("/",sep);
    // Non-recursive mode compares the parent directory of the path; recursive mode compares the
    // path itself. Comparison ignores case and separator style.
    String dirPath = isRecursive ? filePath : filePath.substring(0,filePath.lastIndexOf(sep));
    if (!dirPath.endsWith(sep)) dirPath = dirPath + sep;
    return StringUtils.equalsIgnoreCase(dirPath,test);
  }
  
  private static Hashtable buildTableIndex(ItemKey[] tables, String[] fileTypes, String baseUri) throws RSBException {
    Hashtable tableMap = new Hashtable();
    baseUri = StringUtils.replace(baseUri,"/","\\").toLowerCase();
  
    for(ItemKey table : tables){
      String curUri = table.getProperty(OTHER_URI_KEY);
      if((!StringUtils.isNullOrEmpty(curUri))){
        curUri = StringUtils.replace(curUri,"/","\\").toLowerCase();
        String foundFileType = null;
        for(String fileType : fileTypes){
          // The last file type in the list that matches wins.
          if(curUri.endsWith(fileType.toLowerCase())){
            foundFileType = fileType;
          }
        }
        if(foundFileType!=null && !curUri.equals(baseUri)){
          if (curUri.startsWith(baseUri))
            curUri = curUri.substring(baseUri.length());
          if (curUri.startsWith("/") || curUri.startsWith("\\"))
            curUri = curUri.substring(1);
          // Drops the file type plus one character for the dot. A later table with the same key
          // overwrites the earlier entry.
          tableMap.put(StringUtils.replace(curUri.substring(0, curUri.length() - (foundFileType.length() + 1)),"\\","_"),foundFileType.toLowerCase());
        }
      }
    }
    return tableMap;
  }

  /**
  * Determine if the specified string indicates a remote URI rather than a
  * local or Connection URI
  *
  * @param uri the URI used to access the destination
  *
  * @return true if the specified string is a remote URI
  */
  public static boolean isRemoteUri(String uri) {
    if(StringUtils.isNullOrEmpty(uri)) return false;
    uri = uri.toLowerCase();
    return uri.startsWith("ftp://")
        || uri.startsWith("ftps://")
        || uri.startsWith("gdrive://")
        || uri.startsWith("box://")
        || uri.startsWith("sp://")
        || uri.startsWith("sprest://")
        || uri.startsWith("s3://")
        ||uri.startsWith("dropbox://")
        ||uri.startsWith("azureblob://")
        ||uri.startsWith("azuredatalakestore://")
        ||uri.startsWith("adl://")
        ||uri.startsWith("abfs://")
        ||uri.startsWith("abfss://")
        ||uri.startsWith("wasabi://")
        ||uri.startsWith("sftp://")
        ||uri.startsWith("onedrive://")
        ||uri.startsWith("gs://")
        ||uri.startsWith("os://")
        ||uri.startsWith("azurefile://");
  }
  
  /**
   * Apply common normalization rules for connection settings
   * @param context the active RSBContext
   * @param objItem the RSBItem containing values bound to the RSBTable input params
   * @param connectionSettings the connection settings object
   * @throws RSBException thrown when errors occur during connection processing
   */
  public static void applyConnectionSettings(RSBContext context, RSBItem objItem, ConnectionProperties connectionSettings) throws RSBException {
    String itemUri = objItem.getAttr(ATTR_URI);
    String settingsUri = connectionSettings.get(ATTR_URI);
    String dataSource = connectionSettings.get(ATTR_DATA_SOURCE);
    // Precedence is the item's URI, then the settings URI, then DataSource, then "".
    String uri = StringUtils.defaultIfEmpty(StringUtils.defaultIfEmpty(StringUtils.defaultIfEmpty(itemUri, settingsUri),dataSource),"");
    if(uri.startsWith("file://"))  uri = uri.replace("file://", "");

    // Validation runs only for URIs no connection type accepts, that have no '*', are not an
    // existing file or directory and do not start with '{'. Only whether the listing throws
    // matters; its result is unused.
    if (!StorageProviderFactory.getInstance().accepts(uri, connectionSettings) && uri.indexOf('*')<0 && !StringUtils.isDirectory(uri) && !StringUtils.isFile(uri) && !uri.startsWith("{")) {
      try{
        StringUtils.listFiles(uri,StringUtils.getFileName(uri));
      } catch (Exception e){
        throw new RSBException("Connection","The specified data source is not valid, please make sure the file or folder exists.");
      }
    }
    // applyProviderSettings returns the item's URI attribute and normalizeUriSeparators reads it,
    // so the cleaned URI must be stored first.
    objItem.setAttr(ATTR_URI, uri);

    //Get all the Connection settings from the connection string
    copyMissingAttr(connectionSettings, objItem, "user");
    copyMissingAttr(connectionSettings, objItem, "password");
    copyMissingAttr(connectionSettings, objItem, "StorageBaseURL");
    if(StringUtils.isNullOrEmpty(objItem.getAttr("StorageBaseURL")) && !StringUtils.isNullOrEmpty(connectionSettings.get("url"))){
      objItem.setAttr("StorageBaseURL", connectionSettings.get("url"));
    }
    copyMissingAttr(connectionSettings, objItem, "IncludeFiles");
    copyMissingAttr(connectionSettings, objItem, "IncludeSubdirectories");
    copyMissingAttr(connectionSettings, objItem, "DirectoryRetrievalDepth");
    copyMissingAttr(connectionSettings, objItem, "OverrideCharset");
    copyMissingAttr(connectionSettings, objItem, "kerberostoken");
    if(StringUtils.isNullOrEmpty(objItem.getAttr("authscheme"))){
      String authscheme = connectionSettings.get("authscheme");
      if(!StringUtils.isNullOrEmpty(authscheme)){
        // The mapping applies only to a value taken from the settings; an authscheme already on
        // the item is kept as is.
        if(authscheme.toUpperCase().equals("KERBEROSDELEGATION")){
          authscheme = "PROPRIETARY";
        }
        objItem.setAttr("authscheme", authscheme);
      }
    }
    
    ConnectionAttributes.applyOAuthAttributes(objItem, connectionSettings);
    objItem.setAttr(ATTR_URI, applyProviderSettings(uri, objItem, connectionSettings, context));
  }

  /**
   * Apply provider-specific normalization rules
   * @param uri the URI of row being processed
   * @param objItem the RSBItem object containing values bound to the RSBTable
   * @param connectionSettings the connection settings from which values are taken
   * @param context the active RSBContext
   * 
   * @return the resulting URI
   * @throws RSBException thrown when connection processing error occurs
   */
  private static String applyProviderSettings(String uri, RSBItem objItem, ConnectionProperties connectionSettings, RSBContext context) throws RSBException {
    ProviderType provider = ConnectionStrings.detectStorageType(uri, connectionSettings);
    if ( provider == ProviderType.BOX ) {
        ProviderSettings.applyBox(objItem, connectionSettings);
    } else if ( provider == ProviderType.DROPBOX) {
        ProviderSettings.applyDropbox(objItem, connectionSettings);
    } else if ( provider == ProviderType.GOOGLE_DRIVE) {
        OAuthSettings.apply(context, objItem);
        ProviderSettings.applyGoogleDrive(objItem, connectionSettings);
    } else if (provider == ProviderType.SHARE_POINT_REST) {
      ProviderSettings.applySharePoint(objItem, connectionSettings);
      if(StringUtils.isNullOrEmpty(objItem.getAttr(ATTR_STORAGE_BASE_URL)) && !StringUtils.isNullOrEmpty(connectionSettings.get("SharepointUrl"))){
        objItem.setAttr(ATTR_STORAGE_BASE_URL, connectionSettings.get("SharepointUrl"));
      }
    } else if (provider == ProviderType.SHARE_POINT) {
      if(StringUtils.isNullOrEmpty(objItem.getAttr(ATTR_STORAGE_BASE_URL)) && !StringUtils.isNullOrEmpty(connectionSettings.get("SharepointUrl"))){
        objItem.setAttr(ATTR_STORAGE_BASE_URL, connectionSettings.get("SharepointUrl"));
      }
      if(StringUtils.isNullOrEmpty(objItem.getAttr("sharepointedition")) && !StringUtils.isNullOrEmpty(connectionSettings.get("sharepointedition"))){
        objItem.setAttr("sharepointedition", connectionSettings.get("sharepointedition"));
      }
      // These checks run after the copies from the settings, so values from either source satisfy
      // them.
      if(StringUtils.isNullOrEmpty(objItem.getAttr("StorageBaseURL")) || StringUtils.isNullOrEmpty(objItem.getAttr("user")) || StringUtils.isNullOrEmpty(objItem.getAttr("password"))){
          throw new RSBException("500","StorageBaseURL, User and Password are required to connect to Sharepoint SOAP service.");
      }else{
        if(uri.endsWith("://")) uri = "sp://Documents/";
        objItem.setAttr("URI", uri);
        boolean perform_sso = false;
        if(StringUtils.equalsIgnoreCase(objItem.getAttr("authscheme"), "OKTA") 
            || StringUtils.equalsIgnoreCase(objItem.getAttr("authscheme"), "ADFS") 
            || StringUtils.equalsIgnoreCase(objItem.getAttr("authscheme"), "OneLogin")
            || StringUtils.equalsIgnoreCase(objItem.getAttr("authscheme"), "PingFederate")) {
          perform_sso = true;
        }

        if(perform_sso == true){
          if((!StringUtils.isNullOrEmpty(connectionSettings.get("SSOProperties")))){
            SsoSettings.applySsoProperties(connectionSettings, objItem); 
          }
          
          objItem.setAttr("SiteURL", objItem.getAttr("StorageBaseURL"));
          objItem.setAttr("UseSSO", "true");
          objItem.setAttr("Edition", "SharepointOnline");
          objItem.setAttr("SSODomain", StringUtils.defaultIfEmpty(objItem.getAttr("SSODomain"), objItem.getAttr("Domain")));
          // The settings object is the connection's ConnectionProperties, whose cookies are kept.
          SharePointConnectionSetup.applyCookies(context, objItem,  connectionSettings);
        }
      }
    } else if(provider == ProviderType.AMAZON_S3) {
      ProviderSettings.applyAmazonS3Region(context, objItem, connectionSettings);
    } else if (provider == ProviderType.WASABI || provider == ProviderType.ORACLE_CLOUD_STORAGE || provider == ProviderType.CUSTOM_S3_SERVICE) {
      ProviderSettings.applyRegionDefaults(context, objItem, connectionSettings, provider);
    }else if (provider == ProviderType.AZURE_BLOB) {
      ConnectionAttributes.applyAzureOAuth(objItem, connectionSettings);
    } else if (provider == ProviderType.ABFS || provider == ProviderType.ABFSS) {
      ProviderSettings.applyAbfs(objItem, connectionSettings);
    } else if (provider == ProviderType.ADL) {
      ProviderSettings.applyAdl(context, objItem);
    } else if (provider == ProviderType.ONE_DRIVE) {
      ProviderSettings.applyOneDrive(context, objItem);
    } else if (provider == ProviderType.GOOGLE_CLOUD_STORAGE){
      OAuthSettings.apply(context, objItem);
      ProviderSettings.applyGoogleCloudStorage(context, objItem);
    } else if(provider == ProviderType.HTTP || provider == ProviderType.HTTPS){
      //Pick access key settings, if any.
      objItem.setAttr("AccessKey", StringUtils.defaultIfEmpty(connectionSettings.get("AWSAccessKey"), connectionSettings.get("AccessKey")));
      objItem.setAttr("SecretKey", StringUtils.defaultIfEmpty(connectionSettings.get("AWSSecretKey"), connectionSettings.get("SecretKey")));
    }

    //Normalize the URI separators for known providers other than HTTP
    if((provider != ProviderType.UNKNOWN) && (provider != ProviderType.CUSTOM_STREAM) && (provider != ProviderType.HTTP) && (provider != ProviderType.HTTPS))
      UriHelper.normalizeUriSeparators(context, objItem, provider);

    return objItem.getAttr("URI");
  }
  
  private static void copyMissingAttr(ConnectionProperties connectionSettings, RSBItem objItem, String attr) throws RSBException {
    String settingsAttr = connectionSettings.get(attr);
    // Values already on the item always win; settings only fill empty attributes.
    if (StringUtils.isNullOrEmpty(objItem.getAttr(attr)) && !StringUtils.isNullOrEmpty(settingsAttr)) {
      objItem.setAttr(attr, settingsAttr);
    }
  }
  
  /**
   * Convenience method -- behaves the same as splitSources(context, objItem, ",", ';') 
   * @param context the current RSBContext object
   * @param objItem the RSBItem used to execute the current retrieval method
   * @return true if the list of sources contains multiple values that must be treated as a single data source
   * @throws RSBException
   */
  public static boolean hasMultipleSources(RSBContext context, RSBItem objItem) throws RSBException {
    return splitSources(context, objItem, ",", ';');
  }
  
  /**
   * Converts single data source specifiers with multiple values separated by separator into multi-valued attribute 
   * @param context the current RSBContext object
   * @param objItem the RSBItem used to execute the current retrieval method
   * @param separator the value used to separate multiple datasources specified as a single value
   * @param wildcard the wildcard character
   * @return true if the list of sources contains multiple values that must be treated as a single data source
   * @throws RSBException
   */
  public static boolean splitSources(RSBContext context, RSBItem objItem, String separator, char wildcard) throws RSBException {
    boolean hasMultipleSources = false;
    //Multiple files are separated by the given separator.
    String[] fileUris = StringUtils.split(StringUtils.replace(objItem.getAttr("uri"), "\\", "/"), false, separator);

    if (fileUris != null){
      if (fileUris.length > 1) hasMultipleSources = true;

      objItem.clearAttrs("uri");
      for(String fileUri : fileUris){
        String[] matchingUris = listMatchingFilesBy(fileUri, context, objItem, false, wildcard);
        if(matchingUris==null || matchingUris.length==0)  {
          objItem.appendAttr("uri", fileUri);
          // If there are no matching files, the uri is attached as is.
        }else{
          for(String matchingUri : matchingUris){
            objItem.appendAttr("uri", matchingUri);
          }
          
          //Handle auto-detect of multiple sources
          if (!hasMultipleSources) {
            if (matchingUris.length > 1) { //There were multiple files found matching the source URI
              hasMultipleSources = true;
            } else if (isRemoteUri(fileUri)) { //a remote directory or wildcard implies multiple datasources
              int lastSlash=fileUri.lastIndexOf("/");
              int lastDot=fileUri.lastIndexOf(".");
              if (lastSlash==-1) {
                if (lastDot==-1||fileUri.indexOf(wildcard) > 0) {
                  hasMultipleSources=true;
                }
              } else {
                if (lastDot<lastSlash || fileUri.substring(lastSlash).indexOf(wildcard) > 0) {
                  hasMultipleSources=true;
                }
              }
            } else if (fileUri.startsWith("http://") || fileUri.startsWith("https://")) {
              //singular HTTP resources imply a single data source
              
            } else {
              // The local check uses '*' literally, not the wildcard parameter.
              if (fileUri.indexOf('*')>0) {
                //wildcard detected implies multiple datasources
                hasMultipleSources=true;
              } else if (fileUri.lastIndexOf('.')<fileUri.lastIndexOf('/')) {
                //fileUri is a directory
                hasMultipleSources=true;
              }
            }
          }
        }
      }
      // Reached only when the attribute split produced a list; an absent URI skips this check and
      // returns false.
      if (objItem.getAttrCount("uri")==0) {
        throw new RSBException("Connection","The specified data source is not valid, please make sure the file or folder exists.");
      }
    }
    return hasMultipleSources;
  }
  
  /**
   * Attempts to derive a URI from the context
   * @param context the active RSBContext
   * @param directive metadata used to normalize value
   * @return the input URI
   * @throws RSBException
   */
  public static String getInputUri(RSBContext context, String directive) throws RSBException {
    
    String tmpUri = context.getInput(ATTR_URI);
    ItemKey connection = AppAttributeUtil.getTableAttributes(context,directive,true);
    // An explicit input URI wins over the URI stored for the table.
    return (tmpUri!=null)? tmpUri : connection.getProperty(OTHER_URI_KEY);
  }
  
  /**
   * Find a list of files that exist at the given URI
   * @param suppliedUri the uri that returns a file or list of files
   * @param context the RSBContext object
   * @param item the RSBItem that contains connection settings values as attributes
   * @param isFTP whether only a single FTP file may be specified
   * @return the list of files
   * @throws RSBException
   */
  public static String[] listMatchingFiles(String suppliedUri, RSBContext context, RSBItem item,boolean isFTP) throws RSBException {
    return listMatchingFilesBy(suppliedUri,context,item,isFTP, '*');
  }
  
  public static String[] listMatchingFilesBy(String suppliedUri, RSBContext context, RSBItem item,boolean isFTP,char wildcard) throws RSBException {
    String[] fileUris = expandPathsBy(suppliedUri, item, isFTP, wildcard);
    // A null result means the URI was remote, since local and HTTP URIs return an array. Only then
    // is the remote service listed.
    if (fileUris == null && !StringUtils.isNullOrEmpty(suppliedUri)) {
      String includeFiles=StringUtils.defaultIfEmpty(item.getAttr(ATTR_INCLUDE_FILES),"").toLowerCase();
      ArrayList<String> matchingUris = new ArrayList<String>();
      ConnectionConfig rmc = new ConnectionConfig(context, item, suppliedUri);
      Transport client = StorageProviderFactory.getInstance().create(rmc);
      try{
        String remotePath = rmc.getPath();
        boolean isDir = remotePath.endsWith("/");
        int sepIdx = remotePath.lastIndexOf("/");
        if(sepIdx != NOT_FOUND && sepIdx+1 < remotePath.length() && remotePath.substring(sepIdx+1).charAt(0)==wildcard){
          //Mask was appended.
          if(remotePath.substring(sepIdx+1).endsWith(""+wildcard))
            includeFiles+=","+wildcard;
          isDir = true;
          remotePath = remotePath.substring(0,sepIdx+1);
        }

        if(isDir){
          addDirectoryEntries(client, remotePath, matchingUris);
        }else {
          matchingUris.add(suppliedUri);
          // A single named file may lack an extension; NOEXT lets it pass the filter.
          includeFiles+=",NOEXT";//Allows the file to pass the filter even without an extension.
        }
      }finally{
        // The client is closed even when listing fails.
        client.release();
      }
      String[] files = StringUtils.split(includeFiles, false, ",");
      return filterListedFiles(files,matchingUris,getBaseUri(suppliedUri));
    }
    return fileUris;
  }

  /**
   * Apply type filters to a list of files
   * @param files the file types that should not be filtered
   * @param matchingUris the listed files
   * @param baseDir the base URI prepended to relative entries
   * @return the filtered list of full paths
   */
  private static String[] filterListedFiles(String[] files,ArrayList<String> matchingUris, String baseDir){
    boolean allowAnyExt=false;
    boolean allowNoExt=false;
    for(String file : files){
      if (file.equals("*")) allowAnyExt=true;
      else if (file.toUpperCase().equals("NOEXT")) allowNoExt=true;
    }
    ArrayList<String> fullPathList = new ArrayList<String>();
    for(String matchingUri : matchingUris) {
      // The dot test covers only the last path segment of the URI. Only a literal "*" entry
      // allows any extension, whatever wildcard was passed.
      if (allowAnyExt || (allowNoExt && matchingUri.substring(matchingUri.lastIndexOf('/')+1).indexOf('.')<0)) {
        if(matchingUri.startsWith(baseDir)) {
          fullPathList.add(matchingUri);
        } else {
          fullPathList.add(baseDir+matchingUri);
        }
        continue;
      }
      for(String file : files){
        // Entries are compared as suffixes of the lowercased URI, so they must be lowercase to
        // match.
        if(matchingUri.toLowerCase().endsWith(file)){
          if(matchingUri.startsWith(baseDir)) {
            fullPathList.add(matchingUri);
          } else {
            fullPathList.add(baseDir+matchingUri);
          }
          break;
        }
      }
    }
    return fullPathList.toArray(new String[]{});
  }

  /**
   * Get a file or file list based on a single directory URI
   * @param client the client to use for retrieving file list
   * @param dirUri the dir Uri pointing to a single directory
   * @param matchingUris the matching uris to which the expanded dir content should be added
   */
  private static void addDirectoryEntries(Transport client, String dirUri, ArrayList<String> matchingUris) {
    Hashtable fileList = new Hashtable();
    try{
      ListingEntry fileFilter = new ListingEntry(ProviderType.UNKNOWN, dirUri);
      ArrayList<ListingEntry> remoteFiles = client.readAll(fileFilter);
      for(ListingEntry fi : remoteFiles){
        // Only files are kept, and a name seen again is skipped, so the first entry with a given
        // name wins.
        if(fi.isDirectory() || fileList.containsKey(fi.getName())) continue;
        fileList.put(fi.getName(),"");
        matchingUris.add(fi.getPath());
      }
    }catch(RSBException e){
      // listing errors are ignored
    }
  }

  /**
   * Apply path separator normalization rules
   * @param context the active RSBContext
   * @param directive RSBItem containing properties bound to RSBTable
   * @param provider the provider type
   * @throws RSBException
   */
  public static void normalizeUriSeparators(RSBContext context, RSBItem directive, ProviderType provider) throws RSBException {
    String seperator = directive.getAttr("uriseparator");
    // On platforms where the separator is already '/' this leaves the URI unchanged.
    String uri = StringUtils.replace(directive.getAttr("uri"),File.separator,"/");
    String[] subFiles = null;

    if (!StringUtils.isNullOrEmpty(seperator))
      subFiles = StringUtils.split(uri, false, seperator);
    else
      subFiles = new String[]{uri};

    StringBuilder sb = null;
    if(subFiles!=null){
      sb = new StringBuilder();
      for(int i = 0; i < subFiles.length; i++){
        String curUri = subFiles[i];
        // Sub-URIs are rejoined with the same separator they were split on.
        if(sb.length() > 0) sb.append(seperator);
        if(provider == ProviderType.LOCAL_FILE){
          curUri = StringUtils.toLocalPath(curUri);
          sb.append(curUri);
          //If I get a dir. Let me append File separator to it.
          if ((!StringUtils.isNullOrEmpty(curUri)) && curUri.indexOf('.')<0 && !curUri.endsWith(File.separator) && !curUri.endsWith(File.separator+'*')) {
            // A dotless local path gets a trailing separator only if it exists as a directory.
            sb.append((StringUtils.isDirectory(curUri))? File.separator : "");
          }
        }else{
          // Any dot, including one in a host or bucket name, marks the URI as a file.
          boolean isFile = curUri.contains(".");
          if(provider == ProviderType.SFTP || provider == ProviderType.FTP || provider == ProviderType.FTPS){
            if(StringUtils.equalsIgnoreCase(curUri + "/", getBaseUri(curUri))){
              curUri += "/";
            }
            try{
              FilePathInfo ftpFile = new FilePathInfo(curUri);
              isFile = ftpFile.getFileName().contains(".");
            }catch(Exception e){ // an unparsable path keeps the plain dot check
            }
          }
          sb.append(curUri);
          //If I get a dir. Let me append / to it.
          if ((!StringUtils.isNullOrEmpty(curUri)) && !isFile && !curUri.endsWith("/") && !curUri.endsWith("/*")) {
            // A folder gets a trailing '/' only when listing it finds at least one file.
            if(listMatchingFiles(curUri+"/", context, directive,false).length > 0){//If there are files underneath this folder then we want to ensure that files are listed underneath.
              sb.append("/");
            }
          }
        }
      }

      directive.setAttr("URI", sb.toString());
    }
  }
  
}
