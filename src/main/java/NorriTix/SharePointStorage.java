/*
 * Works against drives through Graph. It first resolves a drive base URL for the first path
 * segment, caching it on the context under a lock. It then builds item URLs as root:/path relative
 * to that base. open streams file content to the response handler, isAvailable sends a HEAD
 * request, and listChildren follows odata.nextLink pages. fetchNextPage is the shared
 * GET-and-parse step, with small handler classes picking out the site id, the drive id or listing
 * entries. httpClient holds the latest session and is closed before it is replaced, so cancel and
 * release act on that session.
 */
package NorriTix;

import java.io.InputStream;
import java.util.ArrayList;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Read-only Transport over Microsoft Graph drive endpoints. open, readAll and isAvailable are
 * supported; copy, move and upload always throw.
 */
public class SharePointStorage implements Transport {
	/**
	 * Prefix of the key under which the resolved drive base URL is stored on the context, per
	 * first path segment, and reused by later calls.
	 */
	private static final String BASE_URL_CACHE_KEY = "base_sp_resource_url";
	private static final String GRAPH_BASE_URL = "https://graph.microsoft.com/v1.0/";
	private final ConnectionConfig context;
	private final StreamResponseHandler resource;
	private HttpSession httpClient;

	public SharePointStorage(ConnectionConfig context, StreamResponseHandler resource) throws RSBException {
		this.context = context;
		this.resource = resource;
		if (this.context != null) {
			// Tells the platform where the message and code of a Graph JSON error body are found.
			StringUtils.setErrorPaths(this.context.getItem(), new String[] { "/json/error/message" }, new String[] { "/json/error/code" });
		}
	}

	@Override
	public void open(ListingEntry file) throws RSBException {
		ConnectionItem request = new ConnectionItem(context.getItem());
		// Kept in a field so cancel() and release() can reach the most recent session.
		if (httpClient != null) {
			httpClient.close();
		}
		httpClient = new HttpSession(request);
		// The token attribute is sent as a bearer token on every request this class makes.
		request.setAuthorization("Bearer " + context.getAttr("token"));
		request.setTimeout(10000000);
		request.setContentType("application/");
		String str = resolveBaseUrl(file.getPath());
		PathParser parser = new PathParser(file.getPath());
		parser.parse();
		String remainder = parser.getRemainder();
		// Example: "Docs/Reports/Q1.csv" resolves the base for "Docs" and appends
		// "root:/reports/q1.csv:/content". The path is lower-cased by buildRootPath.
		request.setUrl(str + buildRootPath(remainder) + ":" + "/content");
		httpClient.setResponseHandler(resource);
		// The response body goes to the resource handler given to the constructor.
		httpClient.execute();
	}

	@Override
	public ArrayList<ListingEntry> readAll(ListingEntry dir) throws RSBException {
		return listChildren(dir.getPath());
	}

	@Override
	public void cancel() {
		// Aborts both the handler and the current session, whichever exist.
		if (resource != null) {
			resource.abort();
		}
		if (httpClient != null) {
			httpClient.abort();
		}
	}

	@Override
	public boolean isAvailable(ListingEntry dir) {
		try {
			ConnectionItem request = new ConnectionItem(context.getItem());
			request.setAuthorization("Bearer " + context.getAttr("token"));
			String str = resolveBaseUrl(dir.getPath());
			PathParser parser = new PathParser(dir.getPath());
			parser.parse();
			String remainder = parser.getRemainder();
			request.setUrl(str + buildRootPath(remainder));
			if (httpClient != null) {
				httpClient.close();
			}
			httpClient = new HttpSession(request);
			// Any success status means the path exists. Any exception is logged and reported as
			// false.
			httpClient.executeHead();
			return ConnectionStrings.isSuccessCode(httpClient.getStatusCode());
		} catch (Exception ex) {
			ConnectionStrings.logException(context.getConnectionInfo(), ex);
			return false;
		}
	}

	@Override
	public void copy(ListingEntry from, ListingEntry to) throws RSBException {
		throw new ConnectorException("The 'COPY' operation is not supported for this storage.");
	}

	@Override
	public void move(ListingEntry from, ListingEntry to) throws RSBException {
		throw new ConnectorException("The 'MOVE' operation is not supported for this storage.");
	}

	@Override
	public void upload(ListingEntry file, InputStream in) throws RSBException {
		throw new ConnectorException("The 'UPLOAD' operation is not supported for this storage.");
	}

	@Override
	public void release() {
		if (resource != null) {
			// Completes the handler before closing the session.
			resource.complete();
		}
		if (httpClient != null) {
			httpClient.close();
		}
	}

	public ArrayList<ListingEntry> listChildren(String fullPath) throws RSBException {
		StringBuilder url = new StringBuilder().append(resolveBaseUrl(fullPath));
		PathParser parser = new PathParser(fullPath);
		parser.parse();
		// An empty remainder lists the drive root with "root/children". Otherwise the URL is
		// "root:/path:/children".
		if (!StringUtils.isNullOrEmpty(parser.getRemainder())) {
			url.append(buildRootPath(parser.getRemainder()));
			url.append(":/children");
		} else {
			url.append("root/children");
		}
		ChildrenCollector childrenCollector = new ChildrenCollector(fullPath);
		String nextUrl = url.toString();
		// Each page's next link drives the following request until none is returned, and every
		// page adds to the same collector.
		while (!StringUtils.isNullOrEmpty(nextUrl)) {
			nextUrl = fetchNextPage(nextUrl, "/json/value", childrenCollector);
		}
		return childrenCollector.getEntries();
	}

	private String buildRootPath(String path) {
		StringBuilder sb = new StringBuilder().append("root:");
		// Empty pieces, such as those from a doubled slash, are skipped, and a first piece equal
		// to "documents" is dropped. So "documents/reports" gives "root:/reports".
		String[] split = StringUtils.split(path.toLowerCase(), false, "/");
		for (int index = 0; index < split.length; index++) {
			if (!StringUtils.isNullOrEmpty(split[index])) {
				if (index != 0 || !split[0].equals("documents")) {
					sb.append("/" + StringUtils.encodeUrl(split[index]));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Check, lock, check again: only one thread per connection resolves the URL. Because the key
	 * includes the first segment of folderSuffix, each drive is resolved and cached separately.
	 */
	private String resolveBaseUrl(String folderSuffix) throws RSBException {
		// Example: "Docs/x" gives the key "base_sp_resource_url:Docs". A path that is not split
		// keeps an empty first segment, so its key ends in ":".
		String cacheKey = BASE_URL_CACHE_KEY + ":" + new PathParser(folderSuffix).parse().getFirstSegment();
		String cachedBaseUrl = (String) RSBHelper.getStoredValue(context.getContext(), 
				cacheKey);
		if (!StringUtils.isNullOrEmpty(cachedBaseUrl)) {
			return cachedBaseUrl;
		}

		// The lock comes from the connection object, so threads sharing a connection resolve one
		// at a time.
		synchronized (((ConnectionProperties) context.getContext()
				.getObject("connection")).getLock()) {
			// check again, another thread may have resolved the URL while we waited on the lock
			String cachedBaseUrl2 = (String)RSBHelper.getStoredValue(context.getContext(), 
					cacheKey);
			if(!StringUtils.isNullOrEmpty(cachedBaseUrl2)) {
				return cachedBaseUrl2;
			}
			
			// Without StorageBaseURL, the signed-in user's "/drive/" is used and no lookups are
			// made.
			String siteUrl = context.getAttr("StorageBaseURL");
			String graphSiteUrl;
			if (!StringUtils.isNullOrEmpty(siteUrl)) {
				String absoluteUrlFormat = "https://graph.microsoft.com/v1.0" + "/sites/{0}:/{1}";
				String sharePointServer = StringUtils.getServer(siteUrl, false);
				// The text after the server part, minus one leading slash, becomes the
				// site-relative path.
				String sharePointRelativeUrl = siteUrl.substring(
						siteUrl.indexOf(sharePointServer) + sharePointServer.length());
				if (sharePointRelativeUrl.startsWith("/")) {
					sharePointRelativeUrl = sharePointRelativeUrl.substring(1);
				}
				
				// {0} is filled with the server and {1} with the relative path, giving
				// ".../sites/server:/relative".
				String address = StringUtils.formatPattern(absoluteUrlFormat,
						new String[] { sharePointServer, sharePointRelativeUrl });
				
				// Get the site object
				SiteFinder siteFinder = new SiteFinder();
				// A site id is required. An empty one stops resolution with a 500 error.
				fetchNextPage(address, "/json/", siteFinder);
				if (StringUtils.isNullOrEmpty(siteFinder.getSiteId())) {
					throw new RSBException("500", "Internal error. Unable to find Site Id");
				}
				
				String drivesUrl = "https://graph.microsoft.com" + 
						"/v1.0/sites/" + siteFinder.getSiteId() + "/drives/";
				
				// Looks for a drive whose name equals the first path segment. If none matches, the
				// site's default drive is used instead.
				DriveFinder driveFinder = new DriveFinder(new PathParser(folderSuffix).parse().getFirstSegment());
				fetchNextPage(drivesUrl, "/json/value", driveFinder);
				if (!StringUtils.isNullOrEmpty(driveFinder.getDriveId())) {
					graphSiteUrl = drivesUrl +  driveFinder.getDriveId() + "/";
				} else {
					graphSiteUrl = "https://graph.microsoft.com" + "/v1.0" +  "/sites/" + siteFinder.getSiteId() + "/drive/";
				}
			} else {
				graphSiteUrl = "https://graph.microsoft.com" + "/v1.0" +  "/drive/";
			}
			// The URL is stored inside the lock, fallback results included, so later calls return
			// it from the cache.
			RSBHelper.setStoredValue(context.getContext(), 
					cacheKey, graphSiteUrl);
			return graphSiteUrl;
		}
	}

	private String fetchNextPage(String address, String pathOfEntries,
			ContextHandler handler) throws RSBException {
		// Sends a JSON GET, hands each entry found at pathOfEntries to the handler, and returns
		// the page's next link, which ends the caller's loop when empty.
		ConnectionItem request = new ConnectionItem(context.getItem());
		request.setUrl(address);
		request.setAuthorization("Bearer " + context.getItem().getAttr("token"));
		request.setAccept("application/json");
		request.setContentType("application/json");

		HttpExecutor httpRequester = new HttpExecutor();
		String method = "GET";
		String json = httpRequester.execute(new HttpSession(request), method);
		JsonPager pager = new JsonPager(context.getContext());
		pager.setNextLinkPath("/json/[@odata.nextLink]");
		pager.setRecursive(false);
		pager.setEntryPath(pathOfEntries);
		pager.setHandler(handler);
		pager.parse(json);
		return pager.getNextLink();
	}

	public static ProviderType[] getSupportedTypes() {
		// Both SharePoint provider types map to this storage.
		return new ProviderType[] { ProviderType.SHARE_POINT_REST, ProviderType.SHARE_POINT };
	}

	/**
	 * Keeps the id of the last drive whose name matches.
	 */
	private class DriveFinder implements ContextHandler {
		private String driveId;
		private String driveName;

		public DriveFinder(String driveName) {
			this.driveName = driveName;
		}

		public String getDriveId() {
			return driveId;
		}

		@Override
		public void handle(RSBContext context) throws RSBException {
			if (StringUtils.equals(
					context.getOutputItem().getAttr("name"), driveName)) {
				driveId = context.getOutputItem().getAttr("id");
			}
		}
	}

	private class SiteFinder implements ContextHandler {
		private String siteId;

		public String getSiteId() {
			return siteId;
		}

		@Override
		public void handle(RSBContext context) throws RSBException {
			// Keeps the id of the last entry handled.
			siteId = context.getOutputItem().getAttr("id");
		}
	}

	private class ChildrenCollector implements ContextHandler {
		private String basePath = "";
		private ArrayList<ListingEntry> entries = new ArrayList<ListingEntry>();

		public ArrayList<ListingEntry> getEntries() {
			return entries;
		}

		public ChildrenCollector(String basePath) {
			if (!StringUtils.isNullOrEmpty(basePath)) {
				this.basePath = basePath;
			}
		}

		@Override
		public void handle(RSBContext context) throws RSBException {
			RSBItem inputItem = context.getOutputItem();
			String name = inputItem.getAttr("name");
			// A "/" is inserted unless basePath is empty or already ends with one.
			String fullPath = (basePath.isEmpty() || basePath.endsWith("/")) ? basePath + name : basePath + "/" + name;
			inputItem.getAttr("size");
			// True for an entry without folder.childCount, a file: ListingEntry takes "is a file" here.
			boolean isFolder = StringUtils.isNullOrEmpty(inputItem.getAttr("folder.childCount"));
			// Stays -1 when the entry has no lastmodifieddatetime.
			long timestamp = -1;
			if (!StringUtils.isNullOrEmpty(inputItem.getAttr("lastmodifieddatetime"))) {
				String timestampStr = inputItem.getAttr("lastmodifieddatetime");
				timestamp = DateConverter.parse(timestampStr).getTime();
			}
			ListingEntry entry = new ListingEntry(ProviderType.SHARE_POINT_REST, fullPath, name, isFolder, timestamp);
			entries.add(entry);
		}
	}

	private class PathParser {
		private String firstSegment = "";
		private String remainder = "";
		private String path;
		private char separator;

		public void setSeparator(char newSeparator) {
			this.separator = newSeparator;
		}

		public String getFirstSegment() {
			return firstSegment;
		}

		public String getRemainder() {
			return remainder;
		}

		public PathParser(String targetPath) {
			this.path = targetPath;
			this.separator = '/';
		}

		public PathParser parse() throws ConnectorException {
			if (!StringUtils.contains("/", path)) {
				// On this branch the whole path is the remainder and firstSegment stays empty.
				remainder = path;
				return this;
			}
			// Splits at the first separator only: "Docs/a/b.txt" gives "Docs" and "a/b.txt".
			// Results are appended to the fields, so each PathParser should be parsed once.
			boolean inFirstSegment = true;
			for (int i = 0; i < path.length(); i++) {
				char ch = path.charAt(i);
				if (inFirstSegment) {
					if (ch == separator) {
						inFirstSegment = false;
					} else {
						firstSegment += ch;
					}
				} else {
					remainder += ch;
				}
			}

			return this;
		}
	}

}
