/*
 * Downloads one Dropbox item to a local folder. The request target is an Id or Path for a file, or
 * a doc_id with an export format for a paper doc. That same JSON goes into the Dropbox-API-Arg
 * header and the body. The item's metadata comes back in the dropbox-api-result response header
 * and is parsed through a ResultFormatter. That parse gives the resolveFileName callback a chance
 * to set fileName. The name is checked to stay inside DownloadTo before the response body is saved
 * there.
 */
package NorriTix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class DropboxDownload implements DownloadCallback, RSBOperation {

	private static final String DOWNLOAD_URL = "https://content.dropboxapi.com/2/files/download";

	private static final String PAPER_DOWNLOAD_URL = "https://api.dropboxapi.com/2/paper/docs/download";

	private String fileName;

	private String fileType;

	private String exportFormat;

	private boolean asZip;

	@Override
	public void exec(RSBContext context) throws RSBException {
		fileType = context.getInput("FileType");
		String id = context.getInput("Id");
		String path = context.getInput("Path");
		String downloadTo = context.getInput("DownloadTo");
		// This check must run first, because the separator logic below reads the last character of
		// downloadTo.
		if (StringUtils.isNullOrEmpty(downloadTo)) {
			throw new RSBException("Execute Request", "To download a file you have to specify DownloadTo.");
		}
		asZip = StringUtils.toBoolean(context.getInput("AsZip"), false);
		exportFormat = context.getInput("ExportFormat");

		StringBuilder apiArgs = new StringBuilder();

		// The field name that is used in the body of request depends on the file type
		if (StringUtils.equalsIgnoreCase(fileType, "file")) {
			if (!StringUtils.isNullOrEmpty(id)) {
				apiArgs.append("{\"path\":");
				apiArgs.append(JsonReader.quote(id)).append("}");
			} else if (!StringUtils.isNullOrEmpty(path)) {
				apiArgs.append("{\"path\":");
				apiArgs.append(JsonReader.quote(path)).append("}");
			} else {
				throw new RSBException("Execute Request", "To query this table you have to specify a file Id.");
			}
		} else {
			if (StringUtils.isNullOrEmpty(id)) {
				throw new RSBException("Execute Request", "To query this table you have to specify a file Id.");
			} else {
				apiArgs.append("{\"doc_id\":");
				apiArgs.append(JsonReader.quote(id)).append(",");

				// The default of html is applied only here, on the doc_id branch. resolveFileName
				// later relies on exportFormat being non-null for paper.
				if (exportFormat == null) {
					exportFormat = "html";
				}

				apiArgs.append("\"export_format\":\"")
						.append(StringUtils.normalize(exportFormat).toLowerCase())
						.append("\"}");
			}
		}

		String url;
		// Only "paper" selects the paper endpoint. For example, AsZip=true with a file goes to the
		// download_zip URL.
		if (StringUtils.equalsIgnoreCase(fileType, "paper")) {
			url = PAPER_DOWNLOAD_URL;
		} else {
			if (asZip) {
				url = DOWNLOAD_URL + "_zip";
			} else {
				url = DOWNLOAD_URL;
			}
		}

		/*
		 * Send the HTTP request to Dropbox.
		 */
		ConnectionItem call = new ConnectionItem(context.getInputItem());
		// Redirects are turned off on the connection item.
		call.getItem().setAttr(HttpConnectionProperties.FOLLOW_REDIRECTS, "false");
		
		call.setUrl(url);

		// The API argument is sent both encoded in the header and as the body.
		call.setHeader("Dropbox-API-Arg", DropboxStorage.headerArg(apiArgs.toString()));

		HttpSession session = new HttpSession(call);
		session.setBody(apiArgs.toString());
		
        HttpExecutor httpBean = new HttpExecutor();
        
        session.setExecutor(httpBean);
        session.execute();

		// The item's metadata is read from this response header rather than from the body, which
		// holds the file bytes.
		String metadata = session.getResponseHeaders().get("dropbox-api-result");

		/*
		 * Get file metadata and set file name.
		 */
		ResultFormatter formatter = new ResultFormatter(context);
		String resultPath;
		if (StringUtils.equalsIgnoreCase(fileType, "paper")) {
			resultPath = "/json";
		} else {
			// Zip downloads nest the metadata under /metadata; plain files and paper docs use it
			// at the root.
			resultPath = asZip ? "/json/metadata" : "/json";
		}

		formatter.setIncludeHeader(true);
		formatter.setIndent(false);
		formatter.setOperation(this);

		// fileName is assigned only in resolveFileName, so it stays null unless that runs with the
		// parsed output item.
		formatter.parseResponse(metadata, resultPath);
		
		String fullFilePath;
		char lastChar = downloadTo.charAt(downloadTo.length() - 1);
		String seperator = "\\";
		// A backslash is appended only when downloadTo ends in neither slash. For example,
		// "C:\out" becomes "C:\out\".
		if (lastChar != '\\' && lastChar != '/') {
			fullFilePath = downloadTo + seperator;
		} else {
			fullFilePath = downloadTo;
		}
		try {
			// A missing name and one that escapes the folder, such as "../x", are both rejected.
			if (fileName == null || !isInsideFolder(downloadTo, fileName)) {
				throw new RSBException("Execute Request", "Invalid file name: " + fileName);
			}
		} catch (IOException e) {
			throw new RSBException("Execute Request", "Invalid file name: " + fileName);
		}
		fullFilePath += fileName;
		
		byte[] fileContent = httpBean.getContent();
		StringUtils.saveToFile(context, fileContent, fullFilePath);

		// Success reflects only whether any bytes came back; an empty file reports False.
		String success = fileContent.length != 0 ? "True" : "False";
		context.setOutput("Success", success);

		context.pushItem();
	}

	/**
	 * The function walks up from the canonical parent of folder/name, looking for the canonical
	 * folder. For folder /data, "a/b.txt" gives parent /data/a and then /data, so it returns true.
	 * "../etc/x" gives /etc and then /, ending null, so it returns false.
	 */
	private static boolean isInsideFolder(String folder, String name) throws IOException {
		File base = new File(folder).getCanonicalFile();
		File parent = new File(base, name).getCanonicalFile().getParentFile();
		while (parent != null) {
			if (parent.equals(base)) {
				return true;
			}
			parent = parent.getParentFile();
		}
		return false;
	}

	@Override
	public String info() {
		return null;
	}

	@Override
	public void setItems(ArrayList<RSBItem> items) {
	}

	@Override
	public void resolveFileName(RSBContext context) throws RSBException {
		if (StringUtils.equalsIgnoreCase(fileType, "paper")) {
			fileName = context.getOutputItem().getAttr("title");
			// Any format other than html gets the .markdown extension.
			if (exportFormat.equalsIgnoreCase("html")) {
				fileName += ".html";
			} else {
				fileName += ".markdown";
			}
		} else {
			fileName = context.getOutputItem().getAttr("name");
			// The .zip suffix is added to the metadata name when AsZip is set.
			if (asZip) {
				fileName += ".zip";
			}
		}
	}
}
