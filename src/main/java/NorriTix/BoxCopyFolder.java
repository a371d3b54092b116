/*
 * Copies a Box folder into another folder through the Box REST API. exec copies the input
 * attributes onto a connection item, registers the JSON paths used to detect errors and success,
 * and sets a bearer token and headers. It then builds a JSON body with the destination parent and
 * an optional new name, sends it to folders/{FolderID}/copy and writes the parsed response as
 * output. info returns null and setItems does nothing.
 */
package NorriTix;

import java.util.ArrayList;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class BoxCopyFolder implements DownloadCallback, RSBOperation
{

	public static final String BASE_URL = "https://api.box.com/2.0/";
	public static final String[] ERROR_PATHS = new String[]
	{ "/json/message", "/json/context_info/errors/*/message", };
	public static final String[] SUCCESS_PATHS = new String[]
	{ "/json/status" };

	@Override
	public void exec(RSBContext ctx) throws RSBException
	{
		RSBItem connection = ctx.createItem();
		StringUtils.copyAttributes(ctx.getInputItem(), connection, false);
		StringUtils.setErrorPaths(connection, ERROR_PATHS, SUCCESS_PATHS);
		ResultFormatter writer = new ResultFormatter(ctx);
		writer.setOperation(this);

		ConnectionItem requester = new ConnectionItem(connection);

		StringBuilder token = new StringBuilder("Bearer ");
		// The token is read from the connection item after the input attributes were copied onto
		// it.
		token.append(connection.getAttr("accesstoken"));

		requester.setAuthorization(token.toString());
		requester.setAccept("*/*");
		requester.setHeader("Expect", "100-Continue");
		requester.setHeader("Proxy-Connection", "Keep-Alive");

		String aUserID = ctx.getInput("AsUserId");
		// The As-User header is added only when AsUserId is non-empty.
		if (!StringUtils.isNullOrEmpty(aUserID))
		{
			requester.setHeader("As-User", aUserID);
		}

		// FolderID and DestinationFolderId are required.
		String fileID = ctx.getInputItem().getAttr("FolderID");
		if (StringUtils.isNullOrEmpty(fileID))
		{
			throw new RSBException("500", "folderID input is required.");
		}
		String destinationFolderId = ctx.getInputItem().getAttr("DestinationFolderId");
		String newName = ctx.getInputItem().getAttr("NewName");
		XPathBuilder builder = new XPathBuilder();
		builder.setEscapeValues(true);
		if (StringUtils.isNullOrEmpty(destinationFolderId))
		{
			throw new RSBException("500", "DestinationFolderId input is required.");
		}
		// The parent id is always sent, while /json/name is added only for a non-empty NewName, so
		// leaving NewName out sends no name field.
		builder.addXPath("/json/parent/id", destinationFolderId, XPathNode.TEXT);
		if (!StringUtils.isNullOrEmpty(newName))
		{
			builder.addXPath("/json/name", newName, XPathNode.TEXT);
		}
		String requestPath = BASE_URL + "folders/" + fileID + "/copy";
		requester.setUrl(requestPath);
		HttpExecutor request = new HttpExecutor();
		HttpSession session = new HttpSession(requester);
		session.setExecutor(request);
		session.setBody(builder.toString());

		// The session is closed in finally, so it is released even when execute throws; the
		// response is parsed only after a normal return.
		try
		{
			session.execute();
		}
		finally
		{
			session.close();
		}

		writer.parseResponse(request.getResponseBody(), "/json");
		// Success is set only if parsing the response did not throw.
		ctx.setOutput("Success", "True");
		ctx.pushItem();
	}

	@Override
	public String info()
	{
		return null;
	}

	/**
	 * Clears every output attribute except id.
	 */
	@Override
	public void clearOutputAttrs(RSBContext ctx) throws RSBException
	{
		String[] attr = ctx.getOutputItem().listAttrs();
		for (int i = 0; i < attr.length; i++)
		{
			if (!StringUtils.equals(attr[i], "id"))
			{
				ctx.getOutputItem().clearAttrs(attr[i]);
			}
		}
	}

	@Override
	public void setItems(ArrayList<RSBItem> items)
	{
	}

}
