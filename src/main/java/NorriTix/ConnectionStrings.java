/*
 * Turns storage connection strings into tables of their parts and classifies them by scheme. The
 * SFTP, FTP and cloud parsers each strip the scheme and host part in their own way, then pass the
 * rest of the path to fillPathParts. fillPathParts writes "remotepath", "remotefile" and, for web
 * addresses, "url" entries into the caller's Hashtable. detectStorageType maps a URI prefix to a
 * ProviderType, and validateUri uses it to reject unsupported schemes. The other static helpers
 * convert paths, exceptions and status codes, and the class holds no state.
 */
package NorriTix;

import java.io.File;
import java.util.Hashtable;

import rssbus.RSBException;

public class ConnectionStrings {

    private ConnectionStrings() {}

    /**
     * Returns the host, an optional port and the path pieces. Any failure in parsing, decoding or
     * splitting is replaced by one RSBException that quotes the input and the accepted sftp form.
     */
    public static Hashtable<String, String> parseSftpString(String fileName) throws RSBException {
        Hashtable<String, String> filePieces = new Hashtable<String, String>();
        try {
            FilePathInfo pathInfo = new FilePathInfo(fileName);

            filePieces.put("host", pathInfo.getHost());
            // A port of -1 means none was given, so the "port" key is left out of the table.
            if (pathInfo.getPort() != -1)
                filePieces.put("port", pathInfo.getPort() + "");

            // Get the rest of the file name
            String fp = pathInfo.getPath();
            fp = StringUtils.decodePath(fp);

            fillPathParts(fp, filePieces);
        } catch (Exception ex) {
            throw new RSBException("", "The '" + fileName + "' connection string is invalid. The only supported format is: sftp://server:port/remotePath");
        }

        return filePieces;
    }

    /**
     * Follows the same steps as parseSftpString and adds a "secure" flag. The catch again turns
     * any failure into an RSBException that names both accepted schemes.
     */
    public static Hashtable<String, String> parseFtpString(String fileName) throws RSBException {
        Hashtable<String, String> filePieces = new Hashtable<String, String>();
        try {
            FilePathInfo pathInfo = new FilePathInfo(fileName);

            filePieces.put("secure", pathInfo.getScheme().toLowerCase().startsWith("ftps") ? "true" : "false");
            filePieces.put("host", pathInfo.getHost());
            if (pathInfo.getPort() != -1)
                filePieces.put("port", pathInfo.getPort() + "");

            // Get the rest of the file name
            String fp = pathInfo.getPath();
            fp = StringUtils.decodePath(fp);

            fillPathParts(fp, filePieces);
        } catch (Exception ex) {
            throw new RSBException("", "The '" + fileName + "' connection string is invalid. Possible formats are: ftp://server:port/path or ftps://server:port/path");
        }

        return filePieces;
    }

    /**
     * Splits a path into folder and file entries. Backslashes become forward slashes first, so
     * "a\\b.txt" is handled like "a/b.txt". A file is assumed when the last segment holds a dot:
     * "dir/file.txt" gives remotepath "dir/" and remotefile "file.txt". A bare "name" gives
     * remotepath "name/", and a bare "file.txt" gives only remotefile.
     */
    public static void fillPathParts(String remotePath, Hashtable<String, String> filePieces) {
        String fp = remotePath;

        fp = fp.replace("\\", "/");

        String url = null;
        if (fp.toLowerCase().startsWith("http://") || fp.toLowerCase().startsWith("https://")) {
            // Captures the scheme plus a dotted host up to the first slash after it.
            RegexMatcher r = new RegexMatcher("(.+:\\/\\/(?:\\w+\\.)+\\w+)\\/.*");
            url = r.match(fp).group(1);
        }
        if (url != null) {
            filePieces.put("url", url);
            // The +1 drops the slash that follows the host, so only the remaining path is split.
            fp = fp.substring((url).length() + 1);
        }

        int slashIndex = fp.lastIndexOf("/");
        int dotIndex = fp.lastIndexOf(".");

        if (slashIndex == -1) {
            if (dotIndex == -1) {
                // it is a folder.
                filePieces.put("remotepath", fp + "/");
            } else {
                filePieces.put("remotefile", fp);
            }
        } else {
            // This is the folder case: the last dot lies before the last slash, and either a dot
            // exists or the path ends in a slash. "a.b/c" (dot 1, slash 3) becomes remotepath
            // "a.b/c/", and "dir/sub/" stays as it is. "dir/name" has no dot and no trailing
            // slash, so it goes to the else branch and yields "dir/" plus file "name".
            if ((dotIndex < slashIndex) && (dotIndex >= 0 || fp.endsWith("/"))) {
                filePieces.put("remotepath", fp.endsWith("/") ? fp : fp + "/");
            } else {
                filePieces.put("remotepath", fp.substring(0, slashIndex + 1));
                filePieces.put("remotefile", fp.substring(slashIndex + 1));
            }
        }
    }

    public static Hashtable<String, String> parseCloudString(ProviderType providerType, String fileName) throws RSBException {
        Hashtable<String, String> filePieces = new Hashtable<String, String>();
        try {
            String path = fileName;
            if (path.contains("://"))
                path = path.substring(path.indexOf("://") + 3);

            String[] pathParts = StringUtils.split(path, true, "?");  //split the path from the query string
            if (pathParts.length > 0) {
                // path and filename e.g. mybucket/path/to/file.txt
                fillPathParts(pathParts[0], filePieces);
            } else if (providerType == ProviderType.SHARE_POINT) {
                // When no path part comes back, SharePoint falls back to the "Documents" folder
                // and other providers get no path entries.
                filePieces.put("remotepath", "Documents");
            }

            if (pathParts.length > 1) {
                String strParts = pathParts[1];
                String[] arrParts = StringUtils.split(strParts, true, "&");
                for (String part : arrParts) {
                    String[] pmts = StringUtils.splitFirst(part, "=");
                    filePieces.put(pmts[0].toLowerCase(), pmts[1]);
                }
            }
        } catch (Exception ex) {
            throw new RSBException("", "Invalid CloudStorage connection string. Possible formats are: gdrive://path or box://path or s3://path or sp://path");
        }

        return filePieces;
    }

    public static ProviderType detectStorageType(String uri, ConnectionProperties connectionSettings) {
        ProviderType type = ProviderType.UNKNOWN;

        if (!StringUtils.isNullOrEmpty(uri)) {
            String path = uri.toLowerCase();

            if (path.startsWith("https://")) {
                type = ProviderType.HTTPS;
            } else if (path.startsWith("http://")) {
                type = ProviderType.HTTP;
            } else if (path.startsWith("ftps://")) {
                type = ProviderType.FTPS;
            } else if (path.startsWith("ftp://")) {
                type = ProviderType.FTP;
            } else if (path.startsWith("gdrive://")) {
                type = ProviderType.GOOGLE_DRIVE;
            } else if (path.startsWith("box://")) {
                type = ProviderType.BOX;
            } else if (path.startsWith("sp://")) {
                type = ProviderType.SHARE_POINT;
            } else if (path.startsWith("sprest://")) {
                type = ProviderType.SHARE_POINT_REST;
            } else if (path.startsWith("s3://")) {
                type = ProviderType.AMAZON_S3;
                if (connectionSettings != null) {
                    // StorageBaseURL is used, or CustomURL when that is empty. An endpoint outside
                    // the amazonaws.com host pattern marks an S3-compatible service from another
                    // provider; with null settings the result stays AMAZON_S3.
                    String endpoint = StringUtils.defaultIfEmpty(connectionSettings.get("StorageBaseURL"), connectionSettings.get("CustomURL"));
                    if (!StringUtils.isNullOrEmpty(endpoint) && !new RegexMatcher("(s3-|s3\\.)?(.*)\\.amazonaws\\.com").isMatch(endpoint))
                        type = ProviderType.CUSTOM_S3_SERVICE;
                }
            } else if (path.startsWith("dropbox://")) {
                type = ProviderType.DROPBOX;
            } else if (path.startsWith("azureblob://")) {
                type = ProviderType.AZURE_BLOB;
            } else if (path.startsWith("sftp://")) {
                type = ProviderType.SFTP;
            } else if (path.startsWith("abfss://")) {
                type = ProviderType.ABFSS;
            } else if (path.startsWith("abfs://")) {
                type = ProviderType.ABFS;
            } else if (path.startsWith("adl://")) {
                type = ProviderType.ADL;
            } else if (path.startsWith("wasabi://")) {
                type = ProviderType.WASABI;
            } else if (path.startsWith("onedrive://")) {
                type = ProviderType.ONE_DRIVE;
            } else if (path.startsWith("gs://")) {
                type = ProviderType.GOOGLE_CLOUD_STORAGE;
            } else if (path.startsWith("os://")) {
                type = ProviderType.ORACLE_CLOUD_STORAGE;
            } else if (path.startsWith("azurefile://")) {
                type = ProviderType.AZURE_FILE;
            } else if (path.startsWith("{") && path.endsWith("}")) {
                type = ProviderType.CUSTOM_STREAM;
            } else {
                // If it doesn't have a URL scheme then we have to assume it is a local file
                if (!path.contains("://") || path.startsWith("file://"))
                    type = ProviderType.LOCAL_FILE;
            }
        }

        return type;
    }

    /**
     * Rewrites every separator to the one the running platform uses, choosing the direction from
     * File.separator.
     */
    public static String toPlatformPath(String path) {
        if ("/".equals(File.separator))
            return path.replace("\\", "/");

        return path.replace("/", "\\");
    }

    /**
     * Rejects a path ending in "/" or the platform separator, because such a path names a folder
     * rather than a file.
     */
    public static void ensureFilePath(String path) throws RSBException {
        if (path.endsWith("/") || path.endsWith(File.separator))
            throw new RSBException("500", "Invalid file path.");
    }

    public static RSBException toRsbException(Exception ex) {
        if (ex instanceof RSBException)
            return (RSBException) ex;
        // Any exception other than an RSBException is wrapped with code "500" and a text
        // description.
        return new RSBException("500", StringUtils.describe(ex));
    }

    public static boolean isRemoteStorage(ProviderType type) {
        return !(type == ProviderType.LOCAL_FILE || type == ProviderType.UNKNOWN || type == ProviderType.CUSTOM_STREAM);
    }


    /**
     * Only 200, 202 and 204 count as success, so 201 returns false.
     */
    public static boolean isSuccessCode(int statusCode) {
        return statusCode == 200 || statusCode == 202 || statusCode == 204;
    }

    /**
     * A null logger is ignored; otherwise the exception is logged at level 3 under the "[Storage]"
     * tag.
     */
    public static void logException(MetaLogger logger, Exception ex) {
        if (logger != null)
            logger.log(3, "[Storage]", StringUtils.describe(ex));
    }

    public static void validateUri(String uri) throws ConnectorException {
        if (StringUtils.isNullOrEmpty(uri))
            throw new ConnectorException("The URI connection property cannot be empty!");

        // Paths that look local skip the scheme checks: a leading "." or "..", a leading "/", or a
        // drive letter followed by "\\" or "/", as in "C:/data".
        RegexMatcher r0 = new RegexMatcher("(^\\.{1,2})|(^\\/.*)|(^[a-zA-Z]:(\\\\|\\/))");
        if (!r0.match(uri).found()) {
            RegexMatcher r = new RegexMatcher("^([a-zA-Z][a-zA-Z0-9]+):\\/\\/");
            if (!r.match(uri).found())
                throw new ConnectorException("The scheme of the specified '" + uri + "' URI is not valid!");

            // Check if the storage type is supported
            ProviderType providerType = detectStorageType(uri, null);
            if (providerType == ProviderType.UNKNOWN)
                throw new ConnectorException("The specified '" + uri + "' URI is not supported!");
        }
    }
}
