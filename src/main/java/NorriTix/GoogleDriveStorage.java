/*
 * Performs storage operations against the Google Drive v3 REST API, sending a bearer token taken
 * from the connection item. Listing goes through DriveFileLister, while copy, move, folder
 * creation and deletion build HTTP requests directly and address items by their Drive Id. resolve
 * turns a path into such an Id by listing the parent folder and matching the path
 * case-insensitively. The lister field holds the most recently created lister; together with the
 * cache handler, it is what cancel and release act on.
 */
package NorriTix;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import rssbus.RSBException;

public class GoogleDriveStorage implements Transport {

	/**
	 * Base for every per-file request; the batch copy posts to a separate batch endpoint.
	 */
	private final static String DRIVE_API_URL = "https://www.googleapis.com/drive/v3/";

	private final ConnectionConfig context;
	/**
	 * Reassigned by open, readAll and directory copy, and null until one of them runs, hence the
	 * null checks in cancel and release.
	 */
	private DriveFileLister lister;
	private final StreamResponseHandler cache;

	GoogleDriveStorage(ConnectionConfig context, StreamResponseHandler cache) throws RSBException {
		this.context = context;
		this.cache = cache;
	}

	@Override
	public void open(ListingEntry listing) throws RSBException {
		// Stored in the field so cancel can interrupt it while it streams the listing into cache.
		lister = new DriveFileLister(context.getContext(), context.getItem());
		lister.listTo(context.getPath(), cache);
	}

	@Override
	public ArrayList<ListingEntry> readAll(ListingEntry listing) throws RSBException {
		lister = new DriveFileLister(context.getContext(), context.getItem());
		return lister.listAll(listing.getPath());
	}

	@Override
	public void cancel() {
		if (cache != null) {
			cache.abort();
		}
		if (lister != null) {
			lister.cancel();
		}
	}

	@Override
	public boolean isAvailable(ListingEntry listing) {
		boolean ret = false;

		// Sends an HTTP DELETE for the resolved item's Id and returns true only on a success
		// status; an empty Id, a failed lookup or any exception yields false, and the exception is
		// logged, not thrown.
		try {
			ListingEntry dir = resolve(listing, false);
			String id = dir.getAttribute("Id");
			if (!StringUtils.isNullOrEmpty(id)) {
				ConnectionItem item = new ConnectionItem(context.getItem());
				item.setUrl(DRIVE_API_URL + "files/" + id + "?supportsAllDrives=true");
				item.setAuthorization("Bearer " + context.getItem().getAttr("token"));
				HttpSession session = new HttpSession(item);
				session.sendDelete();
				ret = ConnectionStrings.isSuccessCode(session.getStatusCode());
			}
		} catch (Exception ex) {
			ConnectionStrings.logException(context.getConnectionInfo(), ex);
		}
		return ret;
	}

	@Override
	public void copy(ListingEntry src, ListingEntry dst) throws RSBException {
		// A folder copy creates a folder named after the source inside the destination, copies its
		// direct files in one batch request, then recurses into each subfolder with the new folder
		// as destination.
		if (src.isDirectory()) {
			if (dst.isFile()) {
				throw new ConnectorException("[GDrive Storage][COPY] The " + dst.getPath() + " destination path must point to a folder.");
			}
			final ListingEntry srcDir = resolve(src, false);
			final ListingEntry dstDir = resolve(dst, false);
			final String dstAttr = dstDir.getAttribute("Id");
			// child carries its new Id, so when it is the destination of the recursive copy,
			// resolve returns it as is without a path lookup.
			final ListingEntry child = createFolder(srcDir.getName(), dstAttr);
			try {
				lister = new DriveFileLister(context.getContext(), context.getItem());
				final ArrayList<ListingEntry> listings = lister.listFolder(srcDir.getPath(), 0);
				final ArrayList<ListingEntry> files = new ArrayList<ListingEntry>();
				final ArrayList<ListingEntry> folders = new ArrayList<ListingEntry>();
				for (ListingEntry listing : listings) {
					if (listing.isFile()) {
						files.add(listing);
					} else {
						folders.add(listing);
					}
				}
				batchCopy(child, files);
				for (ListingEntry listing : folders) {
					copy(listing, child);
				}
			} catch (RSBException e) {
				// On failure the newly created folder is removed through the DELETE in
				// isAvailable, then the error is rethrown naming both paths.
				isAvailable(child);
				String err = "[GDrive Storage][COPY] Failed to copy from \"" + srcDir.getPath() + "\" to \"" + dst.getPath() + "\"." + "\r\n" + StringUtils.describe(e);
				throw new ConnectorException(err);
			}
		} else {
			copyFile(src, dst);
		}
	}

	@Override
	public void move(ListingEntry src, ListingEntry dst) throws RSBException {
		// Moves by changing the item's parents rather than copying it; the destination must be a
		// folder.
		if (dst.isFile()) {
			throw new ConnectorException("[GDrive Storage][MOVE] The " + dst.getPath() + " destination path must point to a folder.");
		}
		// Resolving by parent guarantees a Parents attribute, which removeParents needs.
		ListingEntry source = resolve(src, true);
		String dstId = resolve(dst, false).getAttribute("Id");
		ConnectionItem item = new ConnectionItem(context.getItem());
		String url = DRIVE_API_URL + "files/" + source.getAttribute("Id");
		List<QueryParam> params = new ArrayList<QueryParam>();
		params.add(new QueryParam("supportsAllDrives", "true"));
		params.add(new QueryParam("addParents", dstId));
		// E.g. moving an item from folder A to folder B sends addParents with B's Id and
		// removeParents with A's Id in one PATCH.
		params.add(new QueryParam("removeParents", source.getAttribute("Parents")));
		item.setUrl(url + AppAttributeUtil.buildQueryString(params));
		item.setAuthorization("Bearer " + context.getItem().getAttr("token"));
		item.setContentType("application/json");
		HttpSession session = new HttpSession(item);
		session.sendPatch();
	}

	@Override
	public void upload(ListingEntry listing, InputStream inputStream) throws RSBException {
		throw new ConnectorException("The 'UPLOAD' operation is not supported for this storage.");
	}

	@Override
	public void release() {
		if (cache != null) {
			cache.complete();
		}
		if (lister != null) {
			lister.close();
		}
	}

	public static ProviderType[] getProviderTypes() {
		return new ProviderType[] { ProviderType.GOOGLE_DRIVE };
	}

	/**
	 * POSTs metadata with the folder MIME type and a single parent, then reads id from the JSON
	 * response; the returned entry carries only the name and that Id.
	 */
	private ListingEntry createFolder(String name, String parentId) throws RSBException {
		ConnectionItem item = new ConnectionItem(context.getItem());
		item.setUrl(DRIVE_API_URL + "files?supportsAllDrives=true");
		item.setAuthorization("Bearer " + context.getItem().getAttr("token"));
		item.setContentType("application/json");

		HttpSession session = new HttpSession(item);
		JsonBuilder jBuilder = new JsonBuilder();
		jBuilder.put("json/name", name, JsonValueType.STRING);
		jBuilder.put("json/mimeType", "application/vnd.google-apps.folder", JsonValueType.STRING);
		jBuilder.put("json/parents[0]", parentId, JsonValueType.STRING);
		session.setBody(jBuilder.toString());

		HttpExecutor sounds = new HttpExecutor();
		String sound = sounds.post(session);
		JsonReader jReader = new JsonReader();
		jReader.setBuildDom(true);
		jReader.setInput(sound);
		jReader.parse();

		jReader.setXPath("/json/id");
		String id = StringUtils.unquote(jReader.getText(), true);
		ListingEntry ret = new ListingEntry(ProviderType.GOOGLE_DRIVE, null, name, false);
		ret.setAttribute("Id", id);
		return ret;
	}

	private void batchCopy(ListingEntry targetFolder, ArrayList<ListingEntry> files) throws RSBException {
		// test runs replay recorded traffic, so token and boundary must stay fixed
		final boolean isTest = !(StringUtils.isNullOrEmpty(context.getSetting("HTTPTestFile")) && StringUtils.isNullOrEmpty(context.getSetting("GenerateHTTPTestFile")));
		final String at = isTest ? "token" : context.getItem().getAttr("token");

		ConnectionItem item = new ConnectionItem(context.getItem());
		item.setUrl("https://www.googleapis.com/batch/drive/v3");
		item.setAuthorization("Bearer " + at);
		String boundary = isTest ? "guid" : StringUtils.newGuid();
		item.setContentType("multipart/mixed; boundary=batch_" + boundary);

		StringBuilder requestBody = new StringBuilder();
		// Parts are numbered from 1 in list order, e.g. three files get content ids 1, 2 and 3.
		int contentId = 1;
		String folderId = targetFolder.getAttribute("Id");
		// With an empty list, the body holds only the closing delimiter and is still posted.
		for (ListingEntry listing : files) {
			String fileId = listing.getAttribute("Id");
			// The body names only the new parent, so each copy keeps its source name.
			String json = "{\"parents\":[\"" + folderId + "\"]}";
			requestBody
					.append("--batch_").append(boundary).append("\r\n")
					.append("Content-Type: application/http\r\nContent-Transfer-Encoding: binary\r\ncontent-id: ").append(contentId++).append("\r\n\r\n")
					.append("POST ").append(DRIVE_API_URL).append("files/").append(fileId).append("/copy?supportsAllDrives=true").append("\r\n")
					.append("Authorization: Bearer ").append(at).append("\r\n")
					.append("Content-Length: ").append(StringUtils.toUtf8Bytes(json).length).append("\r\n")
					.append("Content-Type: application/json; charset=UTF-8\r\n\r\n")
					.append(json).append("\r\n");
		}
		requestBody.append("--batch_").append(boundary).append("--\r\n");

		HttpSession session = new HttpSession(item);
		session.setBody(requestBody.toString());

		HttpExecutor sounds = new HttpExecutor();
		String sound = sounds.post(session);
		MessageBuilder mParser = new MessageBuilder();
		// Reusing the request's Content-Type makes the parser split the response on the request's
		// boundary.
		mParser.setHeaders("Content-Type: " + session.getContentType());
		mParser.setBody(sound);
		mParser.parse();

		for (int i = 0; i < mParser.getPartCount(); i++) {
			sound = mParser.getPart(i);
			// Each part begins with the embedded HTTP status line and headers; the JSON body
			// starts at the first '{'.
			sound = sound.substring(sound.indexOf("{"));
			JsonReader jReader = new JsonReader();
			jReader.setBuildDom(true);
			jReader.setInput(sound);
			jReader.parse();

			// The first part that reports an error aborts with its code and message; copies from
			// earlier parts have already been made on the server.
			if (jReader.hasXPath("/json/error/code") && jReader.hasXPath("/json/error/message")) {
				jReader.setXPath("/json/error/code");
				final String errorCode = StringUtils.unquote(jReader.getText(), true);
				jReader.setXPath("/json/error/message");
				final String error = StringUtils.unquote(jReader.getText(), true);
				throw new RSBException(errorCode, error);
			}
		}
	}

	private void copyFile(ListingEntry src, ListingEntry dst) throws RSBException {
		// Both ends are resolved to get their Ids; the destination's Id becomes the copy's only
		// parent.
		src = resolve(src, false);
		dst = resolve(dst, false);

		ConnectionItem item = new ConnectionItem(context.getItem());
		item.setUrl(DRIVE_API_URL + "files/" + src.getAttribute("Id") + "/copy?supportsAllDrives=true");
		item.setAuthorization("Bearer " + context.getItem().getAttr("token"));
		item.setContentType("application/json");
		HttpSession session = new HttpSession(item);
		session.setBody("{\"parents\":[\"" + dst.getAttribute("Id") + "\"]}");
		session.sendPost();
	}

	private ListingEntry resolve(ListingEntry listing, boolean byParent) throws RSBException {
		ListingEntry ret = null;
		// An entry that already has an Id is returned unchanged, but when byParent is set it must
		// also carry Parents, else it is looked up again by path.
		if (!StringUtils.isNullOrEmpty(listing.getAttribute("Id"))) {
			if (byParent && !StringUtils.isNullOrEmpty(listing.getAttribute("Parents"))) {
				return listing;
			} else if (!byParent) {
				return listing;
			}
		}
		if (listing.getPath().length() != 0) {
			String parentPath = parentPath(listing.getPath());
			ArrayList<ListingEntry> listings = new DriveFileLister(context.getContext(), context.getItem()).listFolder(parentPath, 0);
			for (ListingEntry lst : listings) {
				// The second test lets a requested folder path with a trailing slash match, e.g.
				// request "docs/" matches listed "docs".
				if (StringUtils.equalsIgnoreCase(lst.getPath(), listing.getPath()) || StringUtils.equalsIgnoreCase(lst.getPath() + "/", listing.getPath())) {
					ret = lst;
					break;
				}
			}
		} else {
			// An empty path means the Drive root, whose Id comes from the lister.
			ret = new ListingEntry(ProviderType.GOOGLE_DRIVE, "");
			ret.setAttribute("Id", new DriveFileLister(context.getContext(), context.getItem()).getRootFolderId());
			ret.setAttribute("parents", "");
		}
		if (ret == null) {
			throw new RSBException("[GDrive Storage]", "Unable to find the specified resource:" + listing.getPath());
		}
		return ret;
	}

	private String parentPath(String path) {
		// E.g. "a/b/c/" becomes "a/b/c" and yields "a/b"; "top" has no slash and yields "", the
		// root.
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path.contains("/") ? path.substring(0, path.lastIndexOf("/")) : "";
	}
}
