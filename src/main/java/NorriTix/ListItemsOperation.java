/*
 * Lists the items of a list or library. It configures a connection from the context inputs, runs
 * the call with response parsing turned off, and maps the raw SOAP reply into output rows with
 * XPathMapper. Requested field names become row attribute paths, and the next-page marker is
 * output as itemmarker. Attachment bytes arriving through onData go to AttachmentWriter during the
 * call; the first error there is held in writeError and raised once execute returns.
 */
package NorriTix;

import java.util.Hashtable;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class ListItemsOperation implements StatusListener, RSBOperation
{
	private static final String ROW_XPATH = "/Envelope/Body/GetListItemsResponse/GetListItemsResult/listitems/data/row";
	private static final String NEXT_MARKER_XPATH = "/Envelope/Body/GetListItemsResponse/GetListItemsResult/listitems/data@ListItemCollectionPositionNext";

	/**
	 * -1 means no row limit; exec resets it on every call.
	 */
	private int			rowLimit = -1;
	private RSBContext	context;
	/**
	 * Cleared at the start of each exec, so an error from an earlier run is not raised again.
	 */
	private Throwable	writeError;
	
	@Override
	public void exec(RSBContext context) throws RSBException
	{
		this.context = context;		
		this.writeError = null;
		
		// create the Connection object
		RSBConnection conn = new RSBConnection(this);
		XPathMapper paging = new XPathMapper(context);
		paging.setEnabled(true);

		// create the XML parser
		XmlParser parser = new XmlParser();
		// response
		String resp = "";

		// configure the connection from the context
		SharePointConnectorUtils.configureConnection(context, conn);

		if (StringUtils.isPlatformHttpAvailable())
		{
			StringUtils.initHttpClient(context, (String[])null);
			conn.config("UsePlatformHTTPClient=true");
		}
		
		// list/library
		if (StringUtils.isNullOrEmpty(context.getInput("list")))
			conn.setListName(context.getInput("library"));
		else
			conn.setListName(context.getInput("list"));
		
		// replace spaces with underscores
		String fields = context.getInput("fields");
		// A single "*" becomes an empty IncludedFields value. Otherwise spaces become underscores,
		// so "Due Date" is sent as "Due_Date".
		if (!StringUtils.isNullOrEmpty(fields))
			fields = (fields.equals("*")) ? "" : context.getInput("fields").replaceAll(" ", "_");

		if (!StringUtils.isNullOrEmpty(context.getInput("viewid")))
			conn.config("ViewId=" + context.getInput("viewid"));

		if (!StringUtils.isNullOrEmpty(context.getInput("queryoptions")))
			conn.config("QueryOptions=" + context.getInput("queryoptions"));
			
		// set even when blank
		conn.config("Subfolder=" + context.getInput("subfolder"));
		
		if (!StringUtils.isNullOrEmpty(context.getInput("expandrecurrence")))
			conn.config("ExpandRecurrence=" + StringUtils.toBoolean(context.getInput("expandrecurrence"), false)); 
		
		if (!StringUtils.isNullOrEmpty(context.getInput("itemmarker")))
			conn.setItemMarker(StringUtils.unescape(context.getInput("itemmarker")));

		if (!StringUtils.isNullOrEmpty(context.getInput("filter")))
			conn.setFilter(context.getInput("filter"));
		
		rowLimit = -1;
		// maxresults is ignored whenever viewid is given. -1, the fallback passed to toInt, means
		// no RowLimit is sent.
		if (!StringUtils.isNullOrEmpty(context.getInput("maxresults")) && StringUtils.isNullOrEmpty(context.getInput("viewid")))
			rowLimit = StringUtils.toInt(context.getInput("maxresults"), -1);

		if(rowLimit != -1)
			conn.config("RowLimit=" + rowLimit);
		
		// save the current cookies
		String strCookies = conn.config("HttpCookies");

		conn.config("IncludedFields=" + fields);
		
        if (!StringUtils.isNullOrEmpty(context.getInput("folderoption")))
        {
  		    String scope = SharePointConnectorUtils.getInputOrDefault("folderoption", context, "RecursiveAll").toLowerCase();

            // FilesAndFolders and any unrecognized value leave Scope unset.
            if(scope.equals("filesonly"))
                conn.config("Scope=FilesOnly");
            else if(scope.equals("filesandfolders"))
                ;// no scope set
            else if(scope.equals("recursive"))
                conn.config("Scope=Recursive");
            else if(scope.equals("recursiveall"))
                conn.config("Scope=RecursiveAll");
        }

		try
		{
			// do the call
			conn.config("ParseResponse=false");
			
			if(!StringUtils.isNullOrEmpty(strCookies))
				conn.config("HttpCookies=" + strCookies);
			
			conn.execute();
			SharePointConnectorUtils.logConnection(context, conn);
			
			// An RSBException from onData is rethrown unchanged; any other Throwable is wrapped
			// with code 500.
			if (writeError instanceof RSBException)
				throw (RSBException)writeError;
			if (writeError != null)
				throw new RSBException("500", StringUtils.describe(writeError), writeError);
			
			resp = conn.config("SOAPResponse");

		}

		catch (TableException ex)
		{
			SharePointConnectorUtils.logConnectionError(context, conn, ex);
			SharePointConnectorUtils.throwMappedException(context, ex);
		}
		
		Hashtable xpaths = new Hashtable();
		
		int fcount = this.context.getInputCount("internalname");
		
		for(int i= 0; i < fcount; i++)
		{
		    // Each internalname input maps a row attribute to its name. For example, Title gives
		    // the key ROW_XPATH@ows_Title with the value Title.
		    String fieldName = "ows_" + this.context.getInput("internalname", i);
		
		    xpaths.put(ROW_XPATH + "@" + fieldName, fieldName.replace("ows_", ""));			
		}
		
		// The paging marker is read from the data element's ListItemCollectionPositionNext
		// attribute and output as itemmarker.
		xpaths.put(NEXT_MARKER_XPATH, "itemmarker" );

		paging.mapXPaths(xpaths, ROW_XPATH, false);
		paging.parse(resp);
		paging.finish();
		
		return;
	}

	@Override
	public String info()
	{
		return getInfo();
	}

	/**
	 * Returns an empty info string; subclasses may override.
	 */
	protected String getInfo()
	{
		return "";
	}

	/**
	 * Returns an empty schema string; subclasses may override.
	 */
	protected String getSchema()
	{
		return "";
	}

	protected void setOutputField(RSBContext context, String id, String value)
		throws RSBException
	{
		String internalName = id.toLowerCase();
		
		// Matching uses the lower-cased id. editor and author are renamed to modifiedby and
		// createdby, with their lookup prefix removed.
		if (internalName.equals("id"))
			context.setOutput("id", value);
		else if (internalName.equals("title"))
			context.setOutput("title", value);
		else if (internalName.equals("editor"))
			context.setOutput("modifiedby", stripLookupPrefix(value));
		else if (internalName.equals("author"))
			context.setOutput("createdby", stripLookupPrefix(value));
		else if (internalName.equals("created"))
			context.setOutput("created", value);
		else if (internalName.equals("modified"))
			context.setOutput("modified", value);
		else if (internalName.equals("_uiversionstring"))
			context.setOutput("version", value);
		else if (internalName.equals("contenttype"))
			context.setOutput("contenttype", value);
		else if (internalName.equals("encodedabsurl"))
			context.setOutput("absurl", value);
		else if (internalName.equals("_moderationstatus"))
		{
			// Only codes 0, 1 and 2 are mapped; any other status sets no moderationstatus output.
			if (value.equals("0"))
				context.setOutput("moderationstatus", "Approved");
			else if (value.equals("1"))
				context.setOutput("moderationstatus", "Rejected");
			else if (value.equals("2"))
				context.setOutput("moderationstatus", "Pending");
		}
			

	}

	@Override
	public void onMessage(String message)
	{
	}

	@Override
	public void onCode(int code, String message)
	{
	}

	@Override
	public void onDetails(int code, String message, String detail, String extra)
	{
	}

	@Override
	public void onData(byte[] data, String fileName, String location,
		String detail, boolean[] flags)
	{
        try {
            // Any Throwable from the write is kept and raised after the call completes, so a failed
            // write never propagates out of this callback.
            flags[0] = AttachmentWriter.write(this.context, data, flags[0]);
        } catch (Throwable e) {
            // Only the first failure is kept; later ones are dropped.
            if (writeError == null)
                writeError = e;
        }	    		    	
	}

	@Override
	public void onError(String error)
	{
	}

	private String [] splitList(String list)
	{
		return list.split(",");
	}
	
	// strips the "id;#" prefix of a lookup value
	static String stripLookupPrefix(String lookup)
	{
		if (StringUtils.isNullOrEmpty(lookup))
			return lookup;
		
		// Only the text after the first ";#" is kept, so "12;#Editor" becomes "Editor"; a value
		// without it is returned unchanged.
		int index = lookup.indexOf(";#");
		
		if (index >= 0)
			return lookup.substring(index + 2);
		else
			return lookup;		
	}

}
