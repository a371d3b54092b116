/*
 * Builds an authenticated JSON request from the context inputs in exec and sends it through an
 * HttpSession that reports back to this object. onTransfer feeds the received bytes into the
 * ResultFormatter. For GET the formatter calls handle once per row, and handle rewrites the shared
 * url field to the next page's position or offset on the last row. Parse errors caught in
 * onTransfer are rethrown by exec after the session closes, and complete runs only when none
 * occurred.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * Runs one REST request through HttpSession and streams the JSON response into a ResultFormatter.
 * For GET, each parsed row comes back through handle, which also publishes the url of the next
 * page.
 */
public class RestQueryOperation implements DownloadCallback,ColumnSource,RSBCallback,RSBOperation
{
    /**
     * Default Accept and content type; PUT switches to the json-patch type when isjsonpatch is
     * true.
     */
    public static final String JSON_CONTENT_TYPE = "application/json";
    public static final String JSON_PATCH_CONTENT_TYPE = "application/json-patch+json";

    private int limit = -1;
    /**
     * Rows handled by this instance so far; handle compares it with the page's row count to find
     * the last row, and adds it to resultsSoFar for the reported total.
     */
    private int itemCount = 0;
    /**
     * Rows returned by earlier pages, read from the resultsSoFar input on GET; zero for a first
     * page.
     */
    private int resultsSoFar = 0;
    private ResultFormatter pager;
    /**
     * Request url, set in exec and rewritten in handle to point at the next page.
     */
    private String url = "";
    private boolean hasError = false;
    private String errorMessage;
    private int errorCode;
    /**
     * Parse failure caught in onTransfer, rethrown by exec once the session is closed.
     */
    private RSBException error;
    private ByteAccumulator jsonParser = new ByteAccumulator();
    
    /**
     * Returns the connectionid input only when usehttpkeepalive parses as true, with false as the
     * default when it is absent; otherwise returns null.
     */
    protected static String keepAliveConnectionId(RSBContext context) throws RSBException {
        String kar = null;
        if (StringUtils.toBoolean(context.getInput("usehttpkeepalive"), false))
        {
        	kar = context.getInput("connectionid");
        }
        return kar;
    }

    @Override
    public void handle(RSBContext context) throws RSBException {
        //next_stream_position
        itemCount++;
        RSBItem ri = context.getOutputItem();
        // An item typed error ends the query with its status as the code, except a 404 while the
        // recurring input is set, which goes on as an ordinary row.
        if(!StringUtils.isNullOrEmpty(ri.getAttr("type")) && StringUtils.equalsIgnoreCase(ri.getAttr("type"),"error")){
        	if(!StringUtils.equalsIgnoreCase(ri.getAttr("status"),"404") || StringUtils.isNullOrEmpty(context.getInput("recurring"))){
	        	String error="";
	        	// Several context_info_errors_message values are joined with commas up to the
	        	// first empty index, so messages A and B give "A, B"; with none, the message
	        	// attribute is used.
	        	if(!StringUtils.isNullOrEmpty(context.getOutputItem().getAttr("context_info_errors_message",0))){
	        		int count=0;
	        		while(!StringUtils.isNullOrEmpty(context.getOutputItem().getAttr("context_info_errors_message",count))){
	        			error= error+context.getOutputItem().getAttr("context_info_errors_message",count);
	        			count++;
	        			if(!StringUtils.isNullOrEmpty(context.getOutputItem().getAttr("context_info_errors_message",count))){
	        				error=error+", ";
	        			}
	        		}
	        	}
	        	else{
	        		error=context.getOutputItem().getAttr("message");
	        	}
	        	throw new RSBException(context.getOutputItem().getAttr("status"), error);
        	}
        }
        if (hasError) {
        	String msg = !StringUtils.isNullOrEmpty(context.getOutputItem().getAttr("message")) ? context.getOutputItem().getAttr("message") : errorMessage;
        	throw new RSBException(errorCode+"",msg);            
        }
    	
        // After the last row of the page, publish the url of the next page
        if(pager.getRows().size() == itemCount){
        	String rows="rows@next";
        	// A chunk_size attribute selects stream-position paging, else total_count selects
        	// offset paging; with neither, no next url is published.
        	if(!StringUtils.isNullOrEmpty(ri.getAttr("chunk_size",0))){
        		if(url.contains("stream_position=")){
        			// 16 is the length of "stream_position="; the parse needs the position to be
        			// the last parameter, and it is replaced by this item's next_stream_position.
        			int startIndex = url.indexOf("stream_position=") + 16;
        			long position = Long.parseLong(url.substring(startIndex));
        			url= StringUtils.replace(url, "stream_position="+position,"stream_position="+ri.getAttr("next_stream_position",0));
        		}
        		else{
        			// Appending with & expects the url to already carry a query string.
        			url= url+"&stream_position="+ri.getAttr("next_stream_position",0);
        		}
        		// The next url is published only when this page held no more rows than chunk_size,
        		// as "|url|total"; 50 rows after 100 earlier ones gives total 150.
        		if(pager.getRows().size() <= Integer.parseInt(ri.getAttr("chunk_size",0))){
        			context.setOutput(rows, "|"+url+"|"+(itemCount+resultsSoFar));
        		}
        	}
        	else if(!StringUtils.isNullOrEmpty(ri.getAttr("total_count",0))){
        		if(url.contains("offset=")){
        			// The 7 is the length of "offset=", and the parse needs offset to be the last
        			// parameter. The offset advances by the rows on this page: offset=60 with 12 rows
        			// becomes offset=72, and with 50 rows becomes offset=110.
        			int startIndex = url.indexOf("offset=") + 7;
        			int offset = Integer.parseInt(url.substring(startIndex));
        			url= StringUtils.replace(url, "offset="+offset,"offset="+(offset + itemCount));
        		}
        		else{
        			// Without an offset in the url, the new offset is the running total, so 50
        			// rows with resultsSoFar 0 gives offset=50.
        			url= url+"&offset="+(itemCount+resultsSoFar);
        		}
        		// Publishing stops once the running total reaches total_count: 110 of 120
        		// publishes, while 120 of 120 does not.
        		if((itemCount+resultsSoFar) < Integer.parseInt(ri.getAttr("total_count",0))){
        			context.setOutput(rows, "|"+url+"|"+(itemCount+resultsSoFar));
        		}
       		}
        }
        // Every row not thrown as an error is pushed, after any rows@next output has been set.
        context.pushItem();
    }

    @Override
    public void exec(RSBContext context) throws RSBException {
        // An empty access token fails before any request is built, because every request sends it
        // as a Bearer token.
        if(StringUtils.isNullOrEmpty(context.getInput("accesstoken"))){
        	throw ExceptionFactory.create("500","You must provide the OAuth access token. Refer to the help documentation to obtain the access token.");
        }
    	String sharedlinkpw ="";        
        String name = "/json";
        String requestType,tableName;
        boolean patch = false;
        boolean urlSuffixUsed=false;
        
        boolean varnish=true;
        // Maps response JSON paths to attribute names for the formatter; GET adds the caller's
        // mappings, lowercased.
        Hashtable elementmap=new Hashtable();
        
        url = context.getInput("url");
        requestType = context.getInput("requesttype");
        tableName= context.getInput("query:table");
        
        // For every request type the formatter writes rows in delimited collection mode with auto
        // flush.
        pager = new ResultFormatter(context);
        pager.setAutoFlush(true);
        pager.setCollectionMode(ResultFormatter.DELIMITED);
        ConnectionItem conn = new ConnectionItem(context.getInputItem());
        conn.setAccept(RestQueryOperation.JSON_CONTENT_TYPE);
        conn.setAuthorization("Bearer " + context.getInput("accesstoken"));        
        
        String userId= context.getInput("AsUserId");
        if(!StringUtils.isNullOrEmpty(userId)){
        	conn.setHeader("As-User", userId);
        }
        
        conn.setUrl(this.url);	
        // These paths are always mapped so that handle can read the paging attributes by these
        // names.
        elementmap.put("/json/next_stream_position","next_stream_position");
        elementmap.put("/json/chunk_size","chunk_size"); 
        elementmap.put("/json/total_count","total_count"); 
        elementmap.put("/json/offset","offset");
        if(!StringUtils.isNullOrEmpty(context.getInput("sharedlinkpassword")))
    	{
    		sharedlinkpw= context.getInput("sharedlinkpassword");
    	}
        if(!StringUtils.isNullOrEmpty(context.getInput("sharedlink"))){
        	// The header carries shared_link and, when a password was given, shared_link_password,
        	// joined with &.
        	conn.setHeader("BoxApi", "shared_link="+context.getInput("sharedlink")+(StringUtils.isNullOrEmpty(sharedlinkpw)?"":("&shared_link_password="+sharedlinkpw)));
        }
        else if(StringUtils.equalsIgnoreCase("shareditems", tableName))
        {
        	// Without a shared link, a shareditems table goes through RestErrors.validateTable.
        	RestErrors.validateTable(tableName);
        }
        if(!StringUtils.isNullOrEmpty(context.getInput("isjsonpatch"))){
        	// Any non-empty isjsonpatch value is parsed with true as the default; only PUT uses
        	// the result.
        	patch= StringUtils.toBoolean(context.getInput("isjsonpatch"), true);
        }
        String post=null;
        if (requestType.equals("GET")) {
    		urlSuffixUsed=true;
            if(!StringUtils.isNullOrEmpty(context.getInput("limit"))){
            	this.limit = Integer.parseInt(context.getInput("limit"));
            }
            if(!StringUtils.isNullOrEmpty(context.getInput("resultsSoFar"))){
            	this.resultsSoFar = Integer.parseInt(context.getInput("resultsSoFar"));
            }
    		Hashtable aggreagatemap=new Hashtable();
    		// Paths and names are paired by index and lowercased, and the path count drives the
    		// loop. A repeated path keeps its last name, so caller elementmap paths can replace
    		// the four fixed paging paths.
    		for(int i=0;i<context.getInputCount("aggregatexpaths");i++)
    					aggreagatemap.put(context.getInput("aggregatexpaths", i).toLowerCase(),context.getInput("aggregatenames", i).toLowerCase());
    		for(int i=0;i<context.getInputCount("elementmap:path");i++)
    					elementmap.put(context.getInput("elementmap:path", i).toLowerCase(),context.getInput("elementmap:name", i).toLowerCase());
    		if(!StringUtils.isNullOrEmpty(context.getInput("subRepeatElement")))
            {
            	pager.setSubRepeatElements(new ArrayList<String>(java.util.List.of(context.getInput("subRepeatElement"))));
            }
            if(!StringUtils.isNullOrEmpty(context.getInput("repeatElementXpath")))
            {
            	// The repeat element stays /json unless repeatElementXpath is given.
            	name= context.getInput("repeatElementXpath");
            }
            
            // Only GET registers this object as the pager callback, so handle runs only for GET
            // responses.
            pager.setHandler(this);
            pager.setAutoFlush(true);
            pager.setValidatePaths(false);
            
            pager.setFormat("json");
            pager.setAggregateMap(aggreagatemap);
            
        } else if (requestType.equals("POST")){
        	// POST and PUT send postdata as the body; GET and DELETE send none.
        	conn.setContentType(JSON_CONTENT_TYPE);
        	post = context.getInput("postdata");
        	urlSuffixUsed = true;
        } else if (requestType.equals("PUT")){
        	if(patch){
        		conn.setContentType(JSON_PATCH_CONTENT_TYPE);
        	}
        	else{
        		conn.setContentType(JSON_CONTENT_TYPE);
        	}
        	post = context.getInput("postdata");
        	conn.setUrl(this.url);
        	urlSuffixUsed = true;
        } else if (requestType.equals("DELETE")){
        	urlSuffixUsed=true;
        }        
        // This local shadows the url field. The paging in handle reads the field, which still
        // holds the request url.
        HttpSession url = new HttpSession(conn);
        url.addListener(this);
        if(post!=null)
        {
        	url.setBody(post);
        }
        // Only GET, POST, PUT and DELETE set this flag; any other request type sends nothing and
        // calls no complete.
        if(urlSuffixUsed){
        	// varnish is always true here, and the list holds the single repeat element name.
        	pager.setElementPaths(elementmap,new ArrayList<String>(java.util.List.of(name)),varnish);
        	try
            {
	        	url.execute(requestType);
            }
            catch(RSBException e)
            {
            	// A 404 or either of two exact 400 descriptions becomes KeyNotFoundException;
            	// other failures are rethrown unchanged.
            	if(StringUtils.equalsIgnoreCase(e.getCode(), "404") || StringUtils.equalsIgnoreCase("[400] Bad Request. 'file_version' is required. ", StringUtils.describe(e)) || StringUtils.equalsIgnoreCase("[400] Invalid metadata scope. ", StringUtils.describe(e)))
            	{
            		throw new KeyNotFoundException("Key not found!");
            	}
            	else
            	{
            		throw e;
            	}
            }
            finally 
            {
            	url.close();
            }
        	// Parse errors kept by onTransfer surface only here, after the session has closed, and
        	// they stop complete from running.
        	if (error != null)
        	{
        		throw error;
        	}
        	pager.complete();
        }
        
    }

	@Override
	public void setMetaData(ArrayList<RSBItem> metaData) {}

	@Override
	public void fireItem(RSBItem item) {}

	@Override
	public void onItemStart(int num,String id) {}

	@Override
	public void onExtension(String id,int num,String ext){}

	@Override
	public void onExtensionLength(int extLen, String ext) {}

	@Override
	public void onItemEnd(int num) {}

	@Override
	public void onTitle(int num, String title){}

	@Override
	public void onValue(String id, String val){}

	@Override
	public void onAttribute(int num, String attr,String value){}

	@Override
	public void onDistinct(String id, boolean[] distinct){}

	@Override
	public void onColumn(String id, String val, String ext, String extType, String units, boolean inc) {}
	
	@Override
	public void onContent(byte[] buff, String encoding, String contenttype, String val, boolean[] distinct) {}

	@Override
	public void onText(String data) {}
	
	@Override
	public void onCount(int num) {
		
    }
	
	@Override
	public void onIndexedAttribute(String attr, int num, String value) {}
	
	@Override
	public void onTransfer(int itemId, long tag,int off, byte[] data)
	{
		// Feed received response bytes to the result parser
		if (itemId == 1)
        {
            // Parse failures are kept in error instead of thrown, because onTransfer declares no
            // exceptions.
            try
            {
                // Only transfers for item 1 reach here. The bytes are appended first, and then the
                // readAvailable result goes to the formatter as text.
                this.jsonParser.append(data);
                pager.appendText(jsonParser.readAvailable());
            }
            catch (rssbus.RSBException e)
            {
                // Only the latest failure is kept, and later chunks are still parsed.
                error = e;
            }
        }
		
	}

	@Override
	public String info() {
		return null;
	}

	// The session's other events: nothing to do.

	@Override
	public void onError(int code, String description) {}

	@Override
	public void onConnectionStatus(String event, int code, String description) {}

	@Override
	public void onConnected(int code, String description) {}

	@Override
	public void onDisconnected(int code, String description) {}

	@Override
	public void onHeader(String name, String value) {}

	@Override
	public void onRedirect(String location, boolean[] accept) {}

	@Override
	public void onCertificateInfo(String status, String info, String fingerprint, String certData, String subject, boolean valid) {}

	@Override
	public void onCertificateStatus(String cert, int flag, String algorithm) {}

	@Override
	public void onStartTransfer(int direction) {}

	@Override
	public void onEndTransfer(int direction) {}

	@Override
	public void onSslStatus(String message) {}

	@Override
	public void onServerAuthentication(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept) {}

	@Override
	public void onLog(int level, String message, String logType) {}
	
};
