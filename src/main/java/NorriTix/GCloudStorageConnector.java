/*
 * Provides a file transport over the Google Cloud Storage JSON API, where each path has the form
 * bucket/object-key. Each operation splits the path with extractPathPart, builds a REST URL, and
 * sends it through an HttpSession whose ConnectionItem carries a Bearer token from the
 * configuration's "token" attribute. Listing goes page by page through listPage and
 * ListingCollector. Copy calls the rewrite endpoint repeatedly until it reports completion. Upload
 * sends a single multipart request or uses ChunkedUploader, depending on the ChunkSize setting.
 * Move is refused, and cancel and release act on the last session stored in httpRequest.
 */
package NorriTix;

import java.io.InputStream;
import java.util.ArrayList;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public class GCloudStorageConnector implements Transport {

	private static final String storageBaseUrl = "https://storage.googleapis.com/storage/v1/b";
	private static final String PROJECT_ID_KEY = "ProjectId";

	private final ConnectionConfig context;
	private final StreamResponseHandler progress;
	/**
	 * Holds the most recent session started by open, isAvailable, copyObject or uploadMultipart,
	 * and cancel and release abort it; listing sessions in readAll are never stored here.
	 */
	private HttpSession httpRequest;

	public GCloudStorageConnector(final ConnectionConfig context, final StreamResponseHandler progress) throws RSBException {
		this.context = context;
		this.progress = progress;

		// Gives StringUtils the JSON paths of the error message and error code for the
		// configuration's item; this step is skipped when context is null.
		if (this.context != null) {
			StringUtils.setErrorPaths(context.getItem(), new String[] { "/json/error/message" }, new String[] { "/json/error/code" });
		}
	}

	@Override
	public void open(final ListingEntry file) throws RSBException {
		final String bucket = extractPathPart(file.getPath(), true);
		final String fileName = extractPathPart(file.getPath(), false);

		// The alt=media parameter asks for the object's content rather than its metadata.
		final String queryUrl = storageBaseUrl + "/" + StringUtils.encodeUrl(bucket) + "/o/" + StringUtils.encodeUrl(fileName) + "?alt=media";

		ConnectionItem item = new ConnectionItem(context.getItem());
		this.httpRequest = new HttpSession(item);
		item.setAuthorization("Bearer " + context.getAttr("token"));
		item.setTimeout(10000000);
		item.setUrl(queryUrl);
		this.httpRequest.setResponseHandler(progress);
		// open hands nothing back itself; the downloaded data reaches the caller only through the
		// progress handler attached above.
		this.httpRequest.execute();
	}

	@Override
	public ArrayList<ListingEntry> readAll(final ListingEntry folder) throws RSBException {
		/*
		 * The "fields" parameter limits the response to the object names,
		 * their update times and the next page token.
		 */

		String path = folder.getPath();

		// A trailing slash is added so that b/dir becomes b/dir/ and the prefix matches objects
		// inside dir but not dir2; a bare bucket b becomes b/, which leaves folderName empty so no
		// prefix is sent.
		if ((path.length() > 0) && !path.endsWith("/")) {
			path += "/";
		}

		final String bucket = extractPathPart(path, true);
		final String folderName = extractPathPart(path, false);

		// pageToken starts as null so the first request omits it; the loop stops once listPage
		// returns a null or empty token.
		String pageToken = null;
		// One collector gathers entries across all pages, and its prefix is the bucket so each
		// entry path reads bucket/key.
		final ListingCollector collector = new ListingCollector(bucket);

		do {
			final ArrayList<QueryParam> queryOptions = new ArrayList<QueryParam>();
			queryOptions.add(new QueryParam("prettyPrint", "false"));
			queryOptions.add(new QueryParam("fields", "items(name,updated),nextPageToken"));
			queryOptions.add(new QueryParam("project", context.getAttr(PROJECT_ID_KEY)));

			if (!StringUtils.isNullOrEmpty(folderName)) {
				queryOptions.add(new QueryParam("prefix", folderName));
			}

			if (pageToken != null) {
				queryOptions.add(new QueryParam("pageToken", pageToken));
			}

			final String queryUrl = storageBaseUrl + "/" + StringUtils.encodeUrl(bucket) + "/o" + AppAttributeUtil.buildQueryString(queryOptions);

			// The value listPage returns is used as the token for the next page.
			pageToken = listPage(context, queryUrl, "/json/items", collector);
		} while (!StringUtils.isNullOrEmpty(pageToken));

		// No delimiter is sent, so the result also includes objects in nested folders and
		// folder-marker objects whose names end in a slash.
		return collector.getItems();
	}

	@Override
	public void cancel() {
		// Aborts both the response handler and the last stored session.
		if (progress != null) {
			progress.abort();
		}

		if (this.httpRequest != null) {
			this.httpRequest.abort();
		}
	}

	@Override
	public boolean isAvailable(final ListingEntry file) {
		// Any failure is logged and reported as unavailable (false) instead of being thrown.
		try {
			final String bucket = extractPathPart(file.getPath(), true);
			final String fileName = extractPathPart(file.getPath(), false);

			// Without alt=media this request fetches only object metadata, so the check downloads
			// no content.
			final String queryUrl = storageBaseUrl + "/" + StringUtils.encodeUrl(bucket) + "/o/" + StringUtils.encodeUrl(fileName) + "?project="
					+ context.getAttr(PROJECT_ID_KEY);
			ConnectionItem item = new ConnectionItem(context.getItem());
			this.httpRequest = new HttpSession(item);
			item.setAuthorization("Bearer " + context.getAttr("token"));
			item.setUrl(queryUrl);
			this.httpRequest.executeCheck();
			return ConnectionStrings.isSuccessCode(this.httpRequest.getStatusCode());
		} catch (final Exception ex) {
			ConnectionStrings.logException(context.getConnectionInfo(), ex);
		}
		return false;
	}

	@Override
	public void copy(final ListingEntry source, final ListingEntry target) throws RSBException {
		// Copying a directory requires a folder target, so a file target throws.
		if (source.isDirectory()) {
			if (target.isFile()) {
				throw new ConnectorException("[GCloud Storage][COPY] The " + target.getPath() + " destination path must point to a folder.");
			}

			final ArrayList<ListingEntry> sources = this.readAll(source);
			final String fromFolderPath = source.getPath();
			// For source b/docs named docs and target b2/backup, toFolderPath is b2/backup/docs/;
			// the regex collapses each run of slashes into one.
			final String toFolderPath = StringUtils.replaceAll(target.getPath() + "/" + source.getName() + "/", "\\/+", "/");

			for (final ListingEntry srcFile : sources) {
				// Folder-marker entries are skipped, so only real objects are rewritten.
				if (srcFile.isFile()) {
					// Strips the source folder from the file path: source b/docs with file
					// b/docs/x/y.txt gives /x/y.txt, and the slash collapse then yields
					// b2/backup/docs/x/y.txt.
					final String srcFilePath = srcFile.getPath().substring(fromFolderPath.length());
					final String dstFilePath = StringUtils.replaceAll(toFolderPath + srcFilePath, "\\/+", "/");

					copyObject(srcFile, new ListingEntry(ProviderType.GOOGLE_CLOUD_STORAGE, dstFilePath, srcFile.getName(), true));
				}
			}
		} else {
			// A single file goes into the target folder under its own name, so b/a.txt copied to
			// b2/dir becomes b2/dir/a.txt.
			copyObject(source,
					new ListingEntry(ProviderType.GOOGLE_CLOUD_STORAGE, StringUtils.replaceAll(target.getPath() + "/" + source.getName(), "\\/+", "/"),
							source.getName(), true));
		}
	}

	@Override
	public void move(final ListingEntry source, final ListingEntry target) throws RSBException {
		throw new ConnectorException("The 'MOVE' operation is not supported for this storage.");
	}

	@Override
	public void upload(final ListingEntry file, final InputStream inputStream) throws RSBException {
		final String bucket = extractPathPart(file.getPath(), true);
		final String fileName = extractPathPart(file.getPath(), false);

		// When compareInt returns -1 for the ChunkSize setting against 8, the whole stream goes in
		// one multipart request; otherwise ChunkedUploader sends it.
		if (StringUtils.compareInt(context.getSetting("ChunkSize"), 8) == -1) {
			uploadMultipart(bucket, fileName, inputStream);
		} else {
			new ChunkedUploader(context).upload(bucket, fileName, inputStream);
		}
	}

	@Override
	public void release() {
		if (progress != null) {
			// release marks the handler complete, whereas cancel aborts it; both abort the last
			// stored session.
			progress.complete();
		}

		if (httpRequest != null) {
			httpRequest.abort();
		}
	}

	public static ProviderType[] getSupportedTypes() {
		return new ProviderType[] { ProviderType.GOOGLE_CLOUD_STORAGE };
	}

	/**
	 * Builds a multipart/related body by hand: a JSON metadata part naming the object and setting
	 * both holds false, then a binary part with the file, then the closing boundary followed by
	 * two dashes.
	 */
	private void uploadMultipart(final String bucket, final String fileName, final InputStream inputStream) throws RSBException {
		final String targetUrl = "https://storage.googleapis.com/upload/storage/v1/b/" + StringUtils.encodeUrl(bucket) + "/o?uploadType=multipart";

		final ConnectionItem item = new ConnectionItem(context.getItem());
		item.setAuthorization("Bearer " + context.getAttr("token"));
		item.setUrl(targetUrl);

		// The boundary must not occur inside the JSON or the file bytes, because the body is split
		// wherever it appears.
		final String boundary = "####CData.IHttpService.Boundary.CData.IHttpService####";
		item.setContentType("multipart/related; boundary=" + boundary);

		final JsonBuilder body = new JsonBuilder();
		body.setArray(false);
		body.put("/json/name", fileName, JsonValueType.STRING);
		body.put("/json/temporaryHold", "false", JsonValueType.BOOLEAN);
		body.put("/json/eventBasedHold", "false", JsonValueType.BOOLEAN);

		final StringBuilder sb = new StringBuilder();
		sb.append("--");
		sb.append(boundary);
		sb.append("\r\n");
		sb.append("Content-Length: ");
		sb.append(body.toString().length());
		sb.append("\r\n");
		sb.append("Content-Type: application/json; charset=UTF-8\r\n");
		sb.append("content-transfer-encoding: binary\r\n");
		sb.append("\r\n");
		sb.append(body);
		sb.append("\r\n--");
		sb.append(boundary);
		sb.append("\r\n");
		sb.append("Content-Type: application/octet-stream\r\n");
		sb.append("content-transfer-encoding: binary\r\n");
		sb.append("\r\n");

		final ByteAccumulator buff = new ByteAccumulator(sb.toString());
		// The whole input stream is read into memory before sending, so memory use grows with the
		// file size.
		buff.append(StringUtils.readStream(inputStream));
		buff.appendString("\r\n--" + boundary + "--");

		final HttpSession httpRequest = new HttpSession(item);
		// Stored so that cancel or release can abort the upload while it runs.
		this.httpRequest = httpRequest;
		httpRequest.setBody(buff.toByteArray());
		httpRequest.executeUpload();
	}

	/**
	 * Copies one object through the rewrite endpoint, which may take several calls: each response
	 * carries done and may carry a rewriteToken, which is sent on the next call.
	 */
	private void copyObject(final ListingEntry source, final ListingEntry target) throws RSBException {
		final String fileNameSrc = extractPathPart(source.getPath(), false);
		final String bucketSrc = extractPathPart(source.getPath(), true);

		final String fileNameTgt = extractPathPart(target.getPath(), false);
		final String bucketTgt = extractPathPart(target.getPath(), true);
		final String queryUrl = storageBaseUrl + "/" + StringUtils.encodeUrl(bucketSrc) + "/o/" + StringUtils.encodeUrl(fileNameSrc) + "/rewriteTo/b/"
				+ StringUtils.encodeUrl(bucketTgt) + "/o/" + StringUtils.encodeUrl(fileNameTgt) + "?project=" + context.getAttr(PROJECT_ID_KEY);
		final ConnectionItem item = new ConnectionItem(context.getItem());
		// The same session and item are reused for every round; only the item's URL changes
		// between rounds.
		this.httpRequest = new HttpSession(item);

		item.setAuthorization("Bearer " + context.getAttr("token"));
		item.setContentType("application/json");

		final JsonBuilder body = new JsonBuilder();
		body.put("/json/temporaryHold", "false", JsonValueType.BOOLEAN);
		body.put("/json/eventBasedHold", "false", JsonValueType.BOOLEAN);

		this.httpRequest.setBody(body.toString());

		boolean completed;
		String rewriteToken = null;

		do {
			String requestUrl = queryUrl;
			if (!StringUtils.isNullOrEmpty(rewriteToken)) {
				requestUrl += ("&rewriteToken=" + StringUtils.encodeUrl(rewriteToken));
			}

			item.setUrl(requestUrl);
			final String jsonResponse = this.httpRequest.readResponse();

			final JsonReader json = new JsonReader();
			json.setStrict(true);
			json.setInput(jsonResponse);
			json.parse();
			json.moveTo("/json/done");
			// toBoolean falls back to false, so the loop repeats until a response gives done as
			// true.
			completed = StringUtils.toBoolean(json.getText(), false);

			// When a response has no rewriteToken, the previous token stays in use for the next
			// round.
			if (json.hasPath("/json/rewriteToken")) {
				json.moveTo("/json/rewriteToken");
				rewriteToken = json.getText();
			}
		} while (!completed);
	}

	/*
	 * Paths have the form bucket_name/relative/path/to/object.ext.
	 *
	 * Returns the bucket name or the path inside the bucket; returns null
	 * when the path contains no slash.
	 *
	 * @param path The path to get the detail from
	 *
	 * @param bucketNameOnly Whether to just return the bucket name, or a
	 * relative path inside the bucket
	 */
	private static String extractPathPart(final String path, final boolean bucketNameOnly) {
		// Only the first slash splits the path, so b/x/y.txt gives bucket b and key x/y.txt, while
		// b/ gives an empty key.
		String out = null;
		int split = path.indexOf("/");

		if (split != -1) {
			if (bucketNameOnly) {
				out = path.substring(0, split);
			} else {
				out = path.substring(split + 1);
			}
		}

		return out;
	}

	/**
	 * Sends one GET for a single page and hands the response to a PageRequest together with the
	 * handler, the items path and the nextPageToken path; readAll treats the string this returns
	 * as the next page token.
	 */
	private static String listPage(final ConnectionConfig context, final String url, final String tokenField, final ContextHandler handler)
			throws RSBException {

		final ConnectionItem item = new ConnectionItem(context.getItem());
		item.setUrl(url);
		item.setAuthorization("Bearer " + context.getItem().getAttr("token"));
		item.setAccept("application/json");
		item.setContentType("application/json");

		final String response = new HttpExecutor().execute(new HttpSession(item), "GET");

		final PageRequest request = new PageRequest(context.getContext());
		request.setPageTokenPath("/json/nextPageToken");
		// Auto-pagination is off because readAll runs the page loop itself, one call per page.
		request.setAutoPaginate(false);
		request.setTokenField(tokenField);

		request.setHandler(handler);
		request.setResponse(response);

		return request.execute();
	}

	/**
	 * Turns each listed object into a ListingEntry whose path is prefix/objectName; the entry
	 * counts as a file unless the object name ends in a slash.
	 */
	private class ListingCollector implements ContextHandler {

		private final ArrayList<ListingEntry> items = new ArrayList<ListingEntry>();
		private final String prefix;

		public ListingCollector(final String prefix) {
			this.prefix = prefix;
		}

		@Override
		public void handle(final RSBContext context) throws RSBException {
			final RSBItem item = context.getOutputItem();
			final String objectPath = item.getAttr("name");
			final int split = objectPath.lastIndexOf("/");
			final boolean isFile = !objectPath.endsWith("/");
			// The name is the part after the last slash: dir/a.txt gives a.txt, while the folder
			// marker dir/sub/ gives an empty name.
			final String name = split != -1 ? objectPath.substring(split + 1) : objectPath;
			// A missing or empty updated value gives -1; otherwise the parsed date's getTime value
			// is used.
			final long modified = !StringUtils.isNullOrEmpty(item.getAttr("updated")) ? DateConverter.parse(item.getAttr("updated")).getTime() : -1;
			items.add(new ListingEntry(ProviderType.GOOGLE_CLOUD_STORAGE, this.prefix + "/" + objectPath, name, isFile, modified));
		}

		public ArrayList<ListingEntry> getItems() {
			return this.items;
		}
	}
}
