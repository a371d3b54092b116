/*
 * Downloads a file's content from the Box API and saves it into a local folder. Input attributes
 * are copied into a connection item, which gets a bearer token, fixed headers and an optional
 * As-User header. The URL is built from FileID and an optional version, and an HTTP session runs
 * it. The file name comes from the Content-Disposition response header and is checked before it is
 * joined to DownloadTo. On success one output item with Success=True is pushed.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class BoxFileDownload implements RSBOperation {
	public static final String BASE_URL = "https://api.box.com/2.0/";

	/**
	 * setErrorPaths attaches these JSON paths to the operation input; the second path reaches into
	 * every entry of an errors array.
	 */
	public static final String[] ERROR_PATHS = new String[] {
			"/json/message",
			"/json/context_info/errors/*/message" };
	public static final String[] STATUS_PATHS = new String[] {
	"/json/status" };
	
	public void exec(RSBContext context) throws RSBException {
		RSBItem opinput = context.createItem();
		StringUtils.copyAttributes(context.getInputItem(), opinput, false);
		StringUtils.setErrorPaths(opinput, ERROR_PATHS, STATUS_PATHS);
		ConnectionItem conn = new ConnectionItem(opinput);
		conn.setAuthorization("Bearer " + opinput.getAttr(
				"accesstoken"));
		
		conn.setAccept("*/*");
		conn.setHeader("Expect", "100-Continue");
		conn.setHeader("Proxy-Connection", "Keep-Alive");
		String asUser = context.getInput("AsUserId");
		if (!StringUtils.isNullOrEmpty(asUser)) {
			conn.setHeader("As-User", asUser);
		}
		
		String fileID = context.getInputItem().getAttr("FileID");
		String downloadTo =  context.getInputItem().getAttr("DownloadTo");
		String fileVersionID =  context.getInputItem().getAttr("FileVersionID");

		// extraparams stays empty unless FileVersionID is given, so FileID 42 with version 7 gives
		// files/42/content?version=7.
		String extraparams="";
		if (!StringUtils.isNullOrEmpty(fileVersionID)){
			extraparams = "?version="+fileVersionID;
		}
		// This check runs before any request is built or sent, so a missing target fails without
		// network traffic.
		if (StringUtils.isNullOrEmpty(downloadTo)){
			throw new RSBException("500","DownloadTo parameter is required!");
		}
			
		conn.setUrl(BASE_URL + "files/" + fileID + "/content"+extraparams);
		
		HttpExecutor httpClient = new HttpExecutor();
		HttpSession session = new HttpSession(conn);
		
		session.setExecutor(httpClient);
		// The session is closed even if execute throws; the headers and content are read
		// afterwards from the session and the executor.
		try {
			session.execute();
		} finally {
			session.close();
		}
		String contDisposition = session.getResponseHeaders().get("content-disposition");
		// The header is split on ';' and the third piece is kept, then split on "''" and the
		// second piece is kept, then quotes are removed and the result is decoded. For example,
		// attachment; filename="x.txt"; filename*=UTF-8''x.txt yields x.txt. A header with fewer
		// pieces makes the index access throw.
		String fileName = StringUtils.split(contDisposition, false, ";")[2];
		fileName = StringUtils.split(fileName, false, "''")[1];
		fileName = StringUtils.replace(fileName, "\"", "");
		fileName = StringUtils.decode(fileName);
		// Rejecting separators, "." and ".." keeps the saved file directly inside the DownloadTo
		// folder.
		if (!isPlainFileName(fileName)) {
			throw new RSBException("500", "Invalid file name in server response: " + fileName);
		}

		//check if we need to append a trailing / on the path before adding filename
		char lastChar = downloadTo.charAt(downloadTo.length() - 1);
		// A backslash is appended only when DownloadTo ends in neither separator, so C:\out
		// becomes C:\out\ before the name is added. DownloadTo is non-empty here because of the
		// earlier check.
		if(lastChar != '\\' && lastChar != '/') {
			downloadTo = downloadTo + "\\" ;
		}
		String filePath = downloadTo + fileName;
		StringUtils.saveToFile(context, httpClient.getContent(), filePath);
		context.setOutput("Success", "True");
		context.pushItem();
	}

	/**
	 * True only for a non-null, non-empty name that has no slash or backslash and is neither "."
	 * nor "..".
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !name.equals(".") && !name.equals("..");
	}

	@Override
	public String info() {
		return null;
	}
}
