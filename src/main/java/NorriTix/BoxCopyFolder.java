package NorriTix;

import java.util.ArrayList;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * Copies a Box folder into another folder through the folders/{id}/copy endpoint.
 */
public class BoxCopyFolder implements RSBItemHolder, RSBOperation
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
		StringUtils.copyAttrs(ctx.getInputItem(), connection, false);
		StringUtils.setResponsePaths(connection, ERROR_PATHS, SUCCESS_PATHS);
		XmlWriter writer = new XmlWriter(ctx);
		writer.setItemHolder(this);

		ConnectionItem requester = new ConnectionItem(connection);

		StringBuilder token = new StringBuilder("Bearer ");
		// The accesstoken connection attribute is sent as a Bearer token.
		token.append(connection.getAttr("accesstoken"));

		requester.setAuthorization(token.toString());
		requester.setAccept("*/*");
		requester.addHeader("Expect", "100-Continue");
		requester.addHeader("Proxy-Connection", "Keep-Alive");

		String aUserID = ctx.getInput("AsUserId");
		// The As-User header is sent only when AsUserId is given.
		if (!StringUtils.isNullOrEmpty(aUserID))
		{
			requester.addHeader("As-User", aUserID);
		}

		// FolderID, DestinationFolderId and NewName are read from the output item, not from the
		// inputs. FolderID and DestinationFolderId are required.
		String fileID = ctx.getOutputItem().getAttr("FolderID");
		if (StringUtils.isNullOrEmpty(fileID))
		{
			throw new RSBException("500", "folderID input is required.");
		}
		String destinationFolderId = ctx.getOutputItem().getAttr("DestinationFolderId");
		String newName = ctx.getOutputItem().getAttr("NewName");
		XPathBuilder builder = new XPathBuilder();
		if (StringUtils.isNullOrEmpty(destinationFolderId))
		{
			throw new RSBException("500", "DestinationFolderId input is required.");
		}
		// The request body always sets parent.id, and sets name only when NewName is given.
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

		// The session is closed even when send throws. The response is written only after a send
		// that did not throw.
		try
		{
			session.send();
		}
		finally
		{
			session.close();
		}

		writer.writeResponse(request.getResponse(), "/json");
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
	public void prepareOutput(RSBContext ctx) throws RSBException
	{
		String[] attr = ctx.getOutputItem().listAttrs();
		for (int i = 0; i < attr.length; i++)
		{
			if (!StringUtils.textEquals(attr[i], "id"))
			{
				ctx.getOutputItem().clearAttrs(attr[i]);
			}
		}
	}

	/**
	 * Nothing to process, because the response is written in exec.
	 */
	@Override
	public void processItems(ArrayList<RSBItem> items) throws RSBException
	{
	}

}
