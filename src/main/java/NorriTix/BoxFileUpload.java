/*
 * Uploads a local file to Box as one multipart/form-data POST, either as a new file under a parent
 * folder or, with isUpdate, as new content for an existing file id. upload copies the input
 * attributes into a connection item, sets bearer authorization and headers, and builds the JSON
 * attributes part. It then reads the whole file into memory in chunks and assembles the body in
 * memory before sending it. The response is parsed from /json/entries by the formatter. exec
 * always uses the create endpoint.
 */
package NorriTix;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class BoxFileUpload implements DownloadCallback, RSBOperation {

	public static final int MAX_CHUNK_SIZE = 256 * 1024 * 1024; //256 MB 

	@Override
	public void exec(RSBContext context) throws RSBException {
		ResultFormatter formatter = new ResultFormatter(context);
		formatter.setOperation(this);

		upload(context, "https://upload.box.com/api/2.0/files/content", false, formatter);
	}

	@Override
	public String info() {
		return null;
	}

	@Override
	public void setItems(ArrayList<RSBItem> items) {
	}

	/**
	 * Clears every output attribute except "id", so that value stays on the item.
	 */
	@Override
	public void clearOutputAttrs(RSBContext context) throws RSBException {
		//preserve the "id" attribute
		String[] attrs = context.getOutputItem().listAttrs();
		for (int i = 0; i < attrs.length; i++) {
			if (!StringUtils.equals(attrs[i], "id")) {
				context.getOutputItem().clearAttrs(attrs[i]); 
			}
		}
	}

	public static void upload(RSBContext context, String url, boolean isUpdate, ResultFormatter formatter) throws RSBException {
		RSBItem originItem = context.createItem();
		StringUtils.copyAttributes(context.getInputItem(), originItem, false);

		//force the timeout to be disabled 
		originItem.setAttr("timeout", "0");

		ConnectionItem conn = new ConnectionItem(originItem);

		String boundary = "------------------------69e39b6336b56e07d";
		conn.setContentType("multipart/form-data; boundary="+boundary);

		conn.setAuthorization("Bearer " + originItem.getAttr("accesstoken"));
		conn.setAccept("*/*");

		conn.setHeader("Expect", "100-Continue");
		conn.setHeader("Timeout", "0");
		conn.setHeader("Proxy-Connection","Keep-Alive");

		String asUserId = context.getInput("AsUserId");
		if( !StringUtils.isNullOrEmpty(asUserId) )
		{
			conn.setHeader("As-User", asUserId);
		}			

		// A FilePath already on the output item wins over the FilePath input; the same string is
		// later used as the multipart filename.
		String attName = StringUtils.isNullOrEmpty(context.getOutputItem().getAttr("FilePath")) ? context.getInput("FilePath") :  context.getOutputItem().getAttr("FilePath");
		String parentId = "";
		String fileId = "";
		String newName = "";

		// Update requires FileId and may rename the file via NewName; create defaults ParentID to
		// "0" when it is empty.
		if(isUpdate)
		{
			fileId = context.getInputItem().getAttr("FileId");			
			if(StringUtils.isNullOrEmpty(fileId))
			{
				throw new RSBException("500", "FileId input is required.");
			}
			newName = context.getInputItem().getAttr("NewName");
		}
		else
		{
			parentId = context.getInputItem().getAttr("ParentID");			
			if(StringUtils.isNullOrEmpty(parentId))
			{
				parentId = "0";
			}
		}

		File file = new File(attName);
		Vector vChunks = new Vector();
		FileInputStream finput = null;
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		XPathBuilder bld = new XPathBuilder();
		// Escaping is turned on before any value is added, so file and folder values go in
		// escaped.
		bld.setEscapeValues(true);
		if (isUpdate) {
			if (!StringUtils.isNullOrEmpty(newName)) {
				bld.addXPath("/json/name", newName,XPathNode.DEFAULT_KIND);
			}
		} else {
			bld.addXPath("/json/name", file.getName(),XPathNode.DEFAULT_KIND);
			bld.addXPath("/json/parent/id", parentId,XPathNode.DEFAULT_KIND);
		}
		String attr = bld.toString();

		try
		{
			finput = new FileInputStream(file);
			// A file over Integer.MAX_VALUE bytes cannot fit one byte array. The IOException lands
			// in the generic catch below and is reported as an upload error.
			if (file.length() > Integer.MAX_VALUE) {
				throw new IOException("File is too large.");
			}
			int vSize = (int)file.length();
			// chunkNum is how many whole 256 MB blocks fit, with a minimum of one, and the bytes
			// are split evenly over them. Example: 600 MiB (629145600 bytes) gives 629145600 /
			// 268435456 = 2 chunks of 314572800 bytes each, with no remainder.
			int chunkSize = vSize / MAX_CHUNK_SIZE;
			int chunkNum = chunkSize == 0 ? 1 : chunkSize;
			for (int i = 0; i < chunkNum; i++) {
				int chunkLength = vSize/chunkNum;
				if (i == chunkNum - 1) {
					// the last chunk also takes the bytes left over by the division
					chunkLength += vSize % chunkNum;
				}
				vChunks.add(new byte[chunkLength]);
				// readFully fails if the file is shorter than its reported length, and that
				// failure also ends in the generic catch.
				new DataInputStream(finput).readFully((byte[])vChunks.get(i));
			}
		}
		catch(FileNotFoundException ex)
		{
			// Success is set to False before throwing, so the failure also shows in the output.
			context.setOutput("Success", "False");
			throw new RSBException("500", "File does not exist!");
		}
		catch (Exception e) {
			context.setOutput("Success", "False");
			throw new RSBException("500", "Error while uploading file!");
		} finally {
			try {
				if(finput != null)
				{
					finput.close();
				}
			} catch (IOException e) {
				throw new RSBException("500", "Error while uploading file!");
			}
		}

		// Body layout: boundary, the attributes part with the JSON, a separator, the file part
		// headers, the raw file bytes, then the closing boundary with trailing dashes.
		String boudParam = "--" + boundary + "\r\n";
		String attributesParam = "Content-Disposition: form-data; name=\"attributes\"\r\n\r\n";
		attributesParam = boudParam + attributesParam + attr;
		String separator = "\r\n--" + boundary + "\r\n";

		String returnEndLine = "\r\n";  
		String contentDispositionParam = "Content-Disposition: form-data; name=\"file\"; filename=\"" + attName + "\"" + returnEndLine;

		String attFile = separator + contentDispositionParam;
		attFile += "Content-Type: application/octet-stream" + returnEndLine + returnEndLine;

		String postData = attributesParam + attFile;
		String endPost = returnEndLine + "--"+boundary+"--" + returnEndLine;
		// getBytes without a charset uses the platform default charset for the part headers and
		// the JSON.
		byte[] beginChunk = postData.getBytes();
		byte[] closeChunk = endPost.getBytes();			
		ostream.write(beginChunk, 0, beginChunk.length);
		for(int i = 0; i < vChunks.size(); i++)
		{
			ostream.write((byte[])vChunks.get(i), 0, ((byte[])vChunks.get(i)).length);
		}
		ostream.write(closeChunk, 0, closeChunk.length);

		conn.setDoOutput(true);

		if(isUpdate)
		{
			// Update URLs carry a {file_id} placeholder, which is replaced by the FileId input.
			conn.setUrl(StringUtils.replace(url, "{file_id}", fileId));
		}
		else
		{
			conn.setUrl(url);
		}
		HttpSession session = new HttpSession(conn);
		session.setBody(ostream.toByteArray());

		HttpExecutor executor = new HttpExecutor();
		session.setExecutor(executor);
		// The session is closed even when execute throws; the response body is read from the
		// executor afterwards.
		try {
			session.execute();
		} finally {
			session.close();
		}
		formatter.parseResponse(executor.getResponseBody(), "/json/entries");
		context.setOutput("Success", "True");
		context.pushItem();
	}

}
