/*
 * Turns one OData request into either a service document, a metadata description (EDM, Swagger or
 * OpenAPI) or a call to a configured script or operation, and chooses the response template for
 * it. exec reads the inputs, picks JSON or Atom, cleans up the request path, and then branches on
 * the path and HTTP verb to the emit, invoke or write helpers. These helpers share state through
 * the connection context: its attribute set holds the odata:* values, its state holds the chosen
 * template, and its stats set becomes the request log entry. Every outcome, success or failure,
 * goes to that log in exec's finally block.
 */
package NorriTix;

import java.util.TreeMap;
import java.util.Vector;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * Exposes RSSBus operations as OData (2.0, 3.0 and 4.0) data services.
 */
public class ODataOperation implements RSBOperation
{
	/**
	  * {@inheritDoc}
	  */
	@Override
	public String info()
	{
		// Returns a fixed descriptor of the accepted inputs; the ds:operation and ds:name inputs
		// listed here are read back by index and must come in pairs, as getOperationsByExtension
		// enforces.
		return "<rsb:info desc='Sets the data model for the entities as EDM enabling ADO.NET data services operations (ODATA).'>" +
				"<ns prefix='rsb' name='http://www.rssbus.com/ns?RsbOps/v2/'/>" +
				"<input name=odata:path desc='The request path info which is available from the RSSBus engine " +
													"automatically when used within a web-server. e.g. db.rsd/Customers(&apos;John&apos;). " +
													"It is used to interpret the operation requested.' default=''/>" +
				"<input name=odata:query desc='The request query info which is available from the RSSBus engine " +
													"when used within a web-server.' default=''/>" +
				"<input name=odata:postdata desc='The request postdata info which is available from the RSSBus engine " +
													"when used within a web-server.' default=''/>" +
				"<input name=odata:select desc='The OData select parameter.' />" +
				"<input name=odata:filter desc='The OData filter parameter.'/>" +
				"<input name=odata:top desc='The OData top parameter.' />" +
				"<input name=odata:skip desc='The OData skip parameter.' />" +
				"<input name=ds:operation# desc='The name of a script or operation that should be modelled as a table.  " +
													"If no operations are specified, all the scripts in the current folder " +
													"will be exposed as tables.' default='' />" +					
				"<input name=ds:name# desc='The name given to the table modelled by the operation specfified in " +
													"operation. The names are required if operation is specified." +
													"' default='' />" +
				"<input name=ds:serverpagingsize desc='The number of results to return per page of data retrieved from OData server.'" +
                        " default='0'/>" +
				"<input name=ds:defaultformat desc='The default OData format.' default='JSON' values='JSON,Atom'/>" +
				"<input name=ds:defaultversion desc='The default OData version.' default='4.0' values='2.0,3.0,4.0'/>" +
				"<input name=ds:primarykeyfrombody desc='Get the primary key from post body' default='false'/>" +
				"<input name=ds:username desc=''/>" +
				"<input name=ds:httpforwardedheader desc=''/>" +
				"</rsb:info>";
	}	
	
	/**
	  * {@inheritDoc}
	  */
	@Override
	public void exec(RSBContext context) throws RSBException
	{		
		// The context must be a SessionContextWrapper; the cast fails for any other RSBContext.
		ConnectionContext c = ((SessionContextWrapper)context).getConnection();
		// The stats set is written throughout exec and finally handed to the request log feed, so
		// it holds whatever was recorded before a failure.
		AttributeSet statsSet = c.getStats();
		
		// set info that will be seen if operation ends prematurely
		statsSet.setAttr("status", "FAILED");

		// Start time for the elapsed "time" stat that the finally block computes.
		long start = System.currentTimeMillis();
			
		try
		{
			// Returns the connection's own attribute set rather than a copy, so every attr write
			// below is visible to the invoked scripts and to writeResponse through
			// c.getAttributes().
			AttributeSet attr  = applyInputSettings(c, context);
			
			// restrict the output to the requested columns unless this is already configured
			if (attr.getAttrCount("odata:restrictcolumns", false) <= 0)
			{
				// Only added when the attribute is absent, so a value set earlier on the
				// connection wins.
				attr.add("odata:restrictcolumns", "true");
			}

			// store pageretrieved value in stats.
			statsSet.setAttr("pageretrieved", StringUtils.isNullOrEmpty(attr.getAttr("odata:skiptoken")) ? "false": "true");
			
			// get the http verb.
			String httpVerb = StringUtils.normalize(attr.getValue("data:httpmethod", true, 1));

			// save method, table, url, remoteip, and bytes in the stats.
			statsSet.setAttr("method", StringUtils.toUpper(httpVerb));
			
			// There is no request outside a web server; every request-dependent step below is
			// skipped when req is null.
			HttpRequest2 req = HttpContext.current() == null ? null : HttpContext.current().getRequest();
			
			// record the request details for the access log.
			if (req != null)
			{
				// The socket address is the default and is replaced only when a forwarded header
				// is configured and present.
				String remoteIP = req.getRemoteAddress();
					
				if (!StringUtils.isNullOrEmpty(context.getInput("ds:httpforwardedheader")))
				{
					// When the configured header carries several values, the last one is used; for
					// example values [a, b] make the remote IP b.
					String[] forwardedIPs = req.getHeaderValues(context.getInput("ds:httpforwardedheader"));
					if (forwardedIPs != null && forwardedIPs.length > 0)
					{
						int forwardedIPsLength = forwardedIPs.length - 1;
						remoteIP = forwardedIPs[forwardedIPsLength];
					}
				}
				
				// Recorded as the raw resource for now; it is overwritten with the resolved
				// resource name once the request reaches a table.
				statsSet.setAttr("table", req.getResource());
				statsSet.setAttr("url", req.getUrl());
				statsSet.setAttr("remoteip", remoteIP);
				statsSet.setAttr("bytes", "" + req.getContentLength());
			}

			// determine whether we want JSON/XML	
			boolean json = StringUtils.equalsIgnoreCase(context.getInput("ds:defaultformat"), "json");
			// The format is settled in three steps, each able to override the last:
			// ds:defaultformat, then the Accept header, then odata:format.
			String mimeType = "";
			
			// check for response format in Accept http header.
			if (req != null)
			{
				// Atom is checked before JSON, so an Accept header naming both media types selects
				// Atom.
				mimeType = StringUtils.normalize(req.getHeader("accept")); 
				
				if (!StringUtils.isNullOrEmpty(mimeType))
				{
					if (mimeType.contains("application/atom+xml"))
					{
						json = false;
					}
					else if (mimeType.contains("application/json"))
					{
						json = true;
					}
				}
			}
			
			// The $format query option overrides the Accept header; only "atom" and "json" are accepted.
			String formatVal = attr.getValue("odata:format", true, 1);

			// Any value other than atom or json, compared case-insensitively, fails the whole
			// request.
			if (!StringUtils.isNullOrEmpty(formatVal))
			{
				String lowerVal = formatVal.toLowerCase();
				
				if (StringUtils.equalsIgnoreCase(lowerVal, "atom"))
				{
					json = false;
				}
				else if (StringUtils.equalsIgnoreCase(lowerVal, "json"))
				{
					json = true;
				}
				else
				{
					// Raised inside the try, so it is recorded in the stats error before it is
					// rethrown.
					throw new RSBException("dataservices",
						"Invalid $format query option - the only acceptable values are \"json\" and \"atom\".");
				}
			}

			// Default container name, kept when there is no frame or the innermost frame has no
			// named info.
			String containerName = "RSSBusDB";
			String schemaName = "";
			
			
			// The innermost frame's name becomes the container. "RSSBusDB" is kept when there are
			// no frames or the frame has no info or no name.
			if (c.getState().frames.size() > 0)
			{
				// peek reads the innermost frame without removing it from the shared state stack.
				Frame csf = (Frame) c.getState().frames.peek();
				if (csf.getInfo(null) != null && !StringUtils.isNullOrEmpty(csf.getInfo(null).getName()))
				{
					containerName = csf.getInfo(null).getName();
				}
			}

			// the odata:path is what is actually requested by the user
			if (!StringUtils.isNullOrEmpty(context.getInput("odata:path")))
			{
				// An explicit odata:path input takes precedence over any path already on the
				// connection.
				attr.setAttr("odata:path", context.getInput("odata:path"));
			}
			
			// Falls back to the request's path info when no odata:path was supplied.
			String requestPath = attr.getValue("odata:path", true, 1);
			
			if (StringUtils.isNullOrEmpty(requestPath) && req != null)
			{
				requestPath = req.getPathInfo();
			}
			
			// For example, the default container gives the schema name "RSSBusDBSchema".
			schemaName = containerName + "Schema";
			
			attr.setAttr("odata:container", containerName);
			attr.setAttr("odata:schema", schemaName);

			// Holds "/" plus the first '@' segment, if the path has one; it is only used to strip
			// that segment.
			String metaDataNav = null;
			
			// remove the first segment starting with '@' from the request path
			if (!StringUtils.isNullOrEmpty(requestPath))
			{
				// Quotes are removed by the splitter, so a segment that contained quotes will not
				// match the raw path in the replace below.
				String[] uriSegments = splitPathSegments(requestPath);
				for (String currentSegment: uriSegments)
				{
					// A lone "@" is ignored; only a segment with at least one character after '@'
					// is taken.
					if (currentSegment.startsWith("@") && currentSegment.length() > 1)
					{
						metaDataNav = "/" + currentSegment;
						break;
					}
				}
				if (metaDataNav != null)
				{
					// String.replace removes every occurrence; for example "/Orders/@x" becomes
					// "/Orders".
					requestPath = requestPath.replace(metaDataNav, "");
				}
			}
			
			// Empty input is normalized to null so a single check covers both cases.
			String querystring = StringUtils.isNullOrEmpty(context.getInput("odata:query")) ? null : context.getInput("odata:query");
				
			if (!StringUtils.isNullOrEmpty(querystring))
			{
				Vector keys = new Vector();
				Vector values = new Vector();
					
				// Keys and values are filled in parallel, so index x pairs them.
				StringUtils.parseQuery(querystring, keys, values);
					
				// The raw query is kept so the swagger branch below can re-parse it for ver and
				// aws.
				attr.setAttr("odata:query", querystring);
					
				for (int x = 0; x < keys.size(); x++)
				{
					String qsKey = (String)keys.get(x);
					String qsVal = (String)values.get(x);
						
					if (qsKey.startsWith("$"))
					{
						// Only $-prefixed options are mapped; for example "$top=5" sets odata:top
						// to "5", while non-$ keys are ignored here.
						attr.setAttr("odata:" + qsKey.substring(1), qsVal);
					}
				}

			}
			
			// store the supplied post data on the connection
			if (!StringUtils.isNullOrEmpty(context.getInput("odata:postdata")))
			{
				// Stored as the _postdata item, which invokeOperation later merges into the script
				// inputs.
				StringUtils.storePostData(c, c.getItem("_postdata"), context.getInput("odata:postdata"), false);
			}
			
			// An empty path or a bare "/" asks for the service document listing all configured
			// operations.
			if (StringUtils.isNullOrEmpty(requestPath) || requestPath.equals("/"))
			{
				if (c.getState().template == null)
				{
					// The template is chosen only if nothing upstream has already set one.
					c.getState().template = json ? "dsdefault_json" : "dsdefault";
				}
				
				// get the configured .rsd operations.
				TreeMap<String, String> operations = getRsdOperations(context);
					
				// get the configured .rsb operations.
				TreeMap<String, String> batchFuncOps = getRsbOperations(context);
					
				// get the configured .rse operations.
				TreeMap<String, String> eventFuncOps = getRseOperations(context);
					
				// emit the service document entries.
				emitOperationItems(context, operations, batchFuncOps, eventFuncOps);
					
				// One of three exits marked SUCCESS; the finally block still runs and logs it.
				statsSet.setAttr("status", "SUCCESS");
				return;
			}
			
			// For example "/Customers('John')/Name" gives "Customers", because the quotes are
			// removed and the key part is cut off at '('.
			String resourceName = getResourceName(requestPath);
			
			// The metadata checks below match anywhere in the normalized path, not only in the
			// first segment.
			String path = StringUtils.normalizePath(requestPath);
			
			// Stays null for ordinary data requests; "dsmetadata", "swagger" or "oas" select the
			// metadata branch.
			String metaType = null;
			// Set to "aws" only when the aws query option is true; it is saved on the connection
			// state as an extension.
			String nonav = null;
			
			if (path.indexOf("$metadata") > -1)
			{
				metaType = "dsmetadata";
			}
			else if (path.indexOf("$swagger") > -1 || path.indexOf("$oas") > -1)
			{
				// $swagger wins if the path contains both markers.
				metaType = path.indexOf("$swagger") > -1 ? "swagger" : "oas";
				
				Vector keys = new Vector();
				Vector values = new Vector();
				
				// Re-parses the stored raw query, because options such as ver are not $-prefixed
				// and were not mapped to attributes.
				StringUtils.parseQuery(attr.getValue("odata:query", true, 1), keys, values);
				
				for (int x = 0; x < keys.size(); x++)
				{
					if (StringUtils.equalsIgnoreCase((String)keys.get(x), "ver"))
					{
						// ver=2 forces Swagger and ver=3 forces OpenAPI, whatever the path marker
						// was; any other ver value leaves the choice unchanged.
						if ("2".equals((String)values.get(x)))
						{
							metaType = "swagger";
						}
						else if ("3".equals((String)values.get(x)))
						{
							metaType = "oas";
						}						
					}
					else if (StringUtils.equalsIgnoreCase((String)keys.get(x), "aws"))
					{
						// toBoolean defaults to false, so a missing or unparseable value leaves
						// the AWS extensions off.
						if (StringUtils.toBoolean((String)values.get(x),false))
						{
							//this option is to enable AWS Swagger extensions
							nonav = "aws";
						}
					}
				}
			}
			
			// Metadata requests end here and never reach resource resolution for data.
			if (metaType != null)
			{
				// Get metadata
				if (c.getState().template == null)
				{
					// The aws extension is saved only together with a newly chosen template; when
					// a template is already set, it is not stored.
					c.getState().template = metaType;
					
					//save aws flag to conn context, will use it to add AWS extensions
					if (nonav != null)
					{
						c.getState().extension = nonav; 
					}
				}
			
				// Swagger, OAS and a bare $metadata describe all .rsd operations; any other
				// resource describes only itself.
				TreeMap<String, String> operations = new TreeMap<String, String>();
				
				if (resourceName.equals("$metadata") || metaType.equals("swagger") || metaType.equals("oas"))
				{
					// get the configured .rsd operations.
					operations = getRsdOperations(context);
				}
				else
				{						
					// For example "Customers/$metadata" resolves only "Customers", and an unknown
					// name throws when operations are configured.
					String fileName = resolveResource(context, resourceName);
							
					// Keyed by the requested name so emitMetadataItems outputs it under that table
					// name.
					operations.put(resourceName, fileName);
				}
						
				// get the configured .rsb operations.
				TreeMap<String, String> batchFuncOps = getRsbOperations(context);
				
				// metadata lists all the columns
				attr.add("odata:restrictcolumns", "false");
				
				// Actions (.rsb) are always listed in addition to the chosen tables.
				emitMetadataItems(context, containerName, operations, batchFuncOps);
				// One of three exits marked SUCCESS; the finally block still runs and logs it.
				statsSet.setAttr("status", "SUCCESS");
				
				return;
			}
				
			// Throws when operations are configured and none has this name; otherwise maps to a
			// .rsd file name.
			String table = resolveResource(context, resourceName);
				
			// Replaces the raw request resource recorded earlier with the resolved resource name.
			statsSet.setAttr("table", resourceName);
				
			// check whether table is script or not
			String isScript = StringUtils.equalsIgnoreCase(".rsb", StringUtils.getExtension(table)) ? "true" : "false";
				
			// Also sets odata:type and odata:kind on the current output item, and may flag the
			// connection to format the result as a single entry.
			MetadataCallback info = getOperationInfo(context, table);
				
			// The title from the operation info becomes odata:table, except for .rsb scripts.
			String title = info.title;
				
			if (StringUtils.equalsIgnoreCase(".rsb", StringUtils.getExtension(table)))
			{
				// in script the name of the operation is used as the tablename
				title = resourceName;
			}
				
			// The connection name reported by the operation info is both logged and passed to the
			// script.
			statsSet.setAttr("database", info.connection);
				
			// odata:title keeps the requested name, which getMetadataUrl falls back to when there
			// is no HTTP request.
			attr.setAttr("odata:title", resourceName);
			attr.setAttr("odata:connection", info.connection);
			attr.setAttr("odata:table", title);
			attr.setAttr("odata:tablepath", table);
			// The full path, with any '@' segment removed, is passed on as navigation.
			attr.setAttr("odata:navigation", requestPath);
			
			// check for item keys in the path of the request
			AttributeSet itemFilters = new AttributeSet("pathinfo_item");
				
			// A true result means the path addressed a single item, such as Customers('John'), and
			// the key names and values are placed in itemFilters.
			if (StringUtils.parseItemKeys(requestPath, itemFilters))
			{
				// Item keys are mapped to columns only when the operation reports columns;
				// otherwise odata:key stays unset.
				attr.setAttr("odata:itemquery", "true");
				
				if (info.columns.size() > 0)
				{
					// Copied into a Vector so the names can be read by index.
					Vector itemNames = new Vector(itemFilters.getNames());
					
					for (int x = 0; x < itemNames.size(); x++)
					{
						String itemName = (String)itemNames.get(x);							
						
						// An unnamed key such as Customers('John') uses the first column marked as
						// a key; the outer loop then stops, so no other key names are read.
						if (itemName.equals("_defaultVALUE"))
						{ 
							//use the default key column
							for (int y = 0; y < info.columns.size(); y++)
							{
								ColumnInfo2 col = info.columns.get(y);
								
								if (col != null)
								{
									// isKey is compared as the string "true" case-insensitively;
									// other values do not count as keys.
									if (StringUtils.equalsIgnoreCase(col.isKey, "true"))
									{
										// odata:key is written to the connection attributes, so
										// writeResponse later reads it to tell a single item from
										// a collection.
										attr.add("odata:key#", col.name);
										break;
									}
								}
							}
							
							// Stops after handling the default key even if no key column was
							// found.
							break;
						}
						else
						{
							//lookup the column to make sure it is valid.
							ColumnInfo2 col = info.findColumn(itemName, true);
							
							// Named keys that match no column, case-insensitively, are dropped
							// silently.
							if (col != null)
							{
								// The column's declared name is stored, not the spelling used in
								// the request.
								attr.add("odata:key#", col.name);
							}
						}
					}
				}
			}
			else
			{
				// Marks the request as a collection query.
				attr.setAttr("odata:itemquery", "false");
			}

			// Four templates cover the script or table choice crossed with JSON or Atom; a
			// template set upstream is kept.
			if (c.getState().template == null)
			{
				if (json)
				{
					// Actions (.rsb) get the action template, tables the plain one.
					c.getState().template = isScript.equals("true") ? "odata_action_json" : "odata_json";
				}
				else
				{
					c.getState().template = isScript.equals("true") ? "odata_action" : "odata";
				}
			}
			
			// toInt falls back to 0, so a missing or non-numeric value passes the check; for
			// example "$top=-3" becomes 3 below 0 and adds "0".
			String top = attr.getAttr("odata:top");
			
			// Validate Top, it should be >= 0 else default it to 0
			if (StringUtils.toInt(top, 0) < 0)
			{
				// The value is added with add rather than setAttr.
				attr.add("odata:top", "0");
			}

			// The same rule as for top: only a negative number triggers the reset.
			String skip = attr.getAttr("odata:skip");
				
			// Validate Skip, it should be >= 0.
			if (StringUtils.toInt(skip, 0) < 0)
			{
				// The value is added with add rather than setAttr.
				attr.add("odata:skip", "0");
			}
			
			// username to be used in authentication required.
			attr.setAttr("odata:username", context.getInput("ds:username"));			
							
			// Actions run for any verb only when a WSDL is requested; otherwise they require POST.
			if (isScript.equalsIgnoreCase("true"))
			{
				// A null verb skips the POST check.
				if (httpVerb != null && !httpVerb.equalsIgnoreCase("post"))
				{
					String wsdl = attr.getValue("odata:wsdl", true, 1);

					if (StringUtils.isNullOrEmpty(wsdl))
					{
						// Raised only for a non-POST action call without odata:wsdl.
						throw new RSBException("Wrong HTTP method", "To invoke an action, you must make a POST request.");
					}
				}
				
				// No callback is passed, so output goes through the template rather than a value
				// reader.
				invokeOperation(c, attr, table, null);					
			}
			// checking for sharepoint requests
			else if (StringUtils.isNullOrEmpty(attr.getValue("odata:sharepoint", true, 1)) == false)
			{
				// Any non-empty odata:sharepoint value routes a table request to the SharePoint
				// info call instead of a verb-based dispatch.
				execSharePoint(c, attr, table);
			}
			else
			{
				// check the supported http methods.
				if (StringUtils.equalsIgnoreCase(httpVerb, "get"))
				{
					// Paging size is passed only for reads.
					attr.setAttr("odata:serverpagingsize", context.getInput("ds:serverpagingsize"));
					// requestPath is passed so writeResponse can detect property, $count and
					// $value segments.
					writeResponse(c, attr, table, requestPath, info, json);
				}
				else if (StringUtils.equalsIgnoreCase(httpVerb, "post")
						|| StringUtils.equalsIgnoreCase(httpVerb, "delete")
						|| StringUtils.equalsIgnoreCase(httpVerb, "put") 
						|| StringUtils.equalsIgnoreCase(httpVerb, "merge") 
						|| StringUtils.equalsIgnoreCase(httpVerb, "patch"))
				{
					// Every write verb goes to the same script; the verb itself is left on the
					// connection attributes for the script to read.
					invokeOperation(c, attr, table, null);
				}
				else
				{
					// Any other verb, including a null one, is rejected.
					throw new RSBException("dataservices", "This http method is not supported or allowed.");
				}
			}
				
			// Reached only after the dispatch above returns without throwing.
			statsSet.setAttr("status", "SUCCESS");					
		}
		catch (Exception e)
		{
			// The error is recorded before rethrowing so the log entry shows it.
			statsSet.setAttr("error", StringUtils.describe(e));
			if (e instanceof RSBException)
			{
				// Framework exceptions are rethrown unchanged; everything else is wrapped below
				// with its cause.
				throw (RSBException) e;
			}
			else
			{
				// Wraps the exception with its cause under the "DataService" code.
				throw new RSBException("DataService", StringUtils.describe(e), e);
			}
		}
		finally
		{
			// In Java, an exception thrown from this finally block replaces any exception already
			// leaving the try.
			try
			{
				long endTime = System.currentTimeMillis();
				// Elapsed wall time in milliseconds from the start of exec.
				statsSet.setAttr("time", "" + (endTime - start));
				statsSet.setAttr("timestamp", java.time.Instant.now().toString());
				// The same username that was passed to scripts as odata:username.
				String user = context.getInput("ds:username");
				
				String schema = context.getInput("ds:portid");
					
				if (!StringUtils.isNullOrEmpty(schema))
				{
					user = schema + "\\" + user;
				}
				
				statsSet.setAttr("user", user);
							
				// write to the request log feed.
				context.getFeed("appSetAPIRequestLogs", new RequestLogFeed(statsSet));					
			}
			catch (RSBException e)
			{
				// A logging failure is reported under its own code so it can be told apart from
				// request errors.
				throw new RSBException("LogAccessRequest", StringUtils.describe(e), e);
			}
		}
	}
	
	/**
	 * Runs the resource as a SharePoint info request.
	 */
	private static void execSharePoint(ConnectionContext ctx, AttributeSet attr, String resource)
		throws RSBException
	{
		// Overwrites any template already chosen, unlike exec, which only fills an empty template.
		ctx.getState().template = "sharepoint";
				
		//pass on the input parameters
		AttributeSet inset = ctx.findItem("_input");
		// A fresh set, so the filtering below does not change the connection's _input item.
		AttributeSet set = new AttributeSet();
		if (inset != null)
		{
			// Starts from the request inputs when an _input item exists, then filters by the
			// pattern ds:*.
			set.assign(inset, true);
			set.filter("ds:*");
		}
	
		//mark the call as an info request
		set.setAttr("@info", "true");
								
		// attr, the connection attribute set, is handed over with the odata:* values set by exec.
		ctx.executeScript(resource, set, null, null, attr);
	}

	/**
	 * Gets the configured operations with the .rsd extension.
	 */
	private static TreeMap<String, String> getRsdOperations(RSBContext context) throws RSBException
	{
		// Returns .rsd operations keyed by their configured names.
		return getOperationsByExtension(context, "rsd");
	}

	/**
	 * Gets the configured operations with the .rsb extension.
	 */
	private static TreeMap<String, String> getRsbOperations(RSBContext context) throws RSBException
	{
		// Returns .rsb operations keyed by their configured names.
		return getOperationsByExtension(context, "rsb");
	}

	/**
	 * Gets the configured operations with the .rse extension.
	 */
	private static TreeMap<String, String> getRseOperations(RSBContext context) throws RSBException
	{
		// Returns .rse operations keyed by their configured names.
		return getOperationsByExtension(context, "rse");
	}

	/**
	 * Returns the configured operations whose file extension matches, keyed by their ds:name and
	 * sorted by name. Returns an empty map when no ds:operation input is given.
	 */
	private static TreeMap<String, String> getOperationsByExtension(RSBContext context, String extension) throws RSBException
	{
		TreeMap<String, String> operations = new TreeMap<String, String>();
	
		// check what scripts, procedures or operations where defined to be listed as tables
		int opsCount = context.getInputCount("ds:operation");
		int opsNames = context.getInputCount("ds:name");
	
		// A name count that differs from the operation count is an error, because names pair with
		// operations by index.
		if (opsCount != 0 && opsCount != opsNames)
		{
			throw new RSBException("rsb:dataservice", "If you choose to select operations to be modelled as tables or functions, you must also provide names for them.");
		}
		
		if (opsCount > 0)
		{
			// For example operations [a.rsd, b.rsb] with names [A, B] give {A=a.rsd} for "rsd".
			for (int x = 0; x < opsCount; x++)
			{
				String opName = context.getInput("ds:operation", x);
				// The leading dot is added on both sides, so the comparison is a case-insensitive
				// extension match.
				String ext = "." + CodeBuilder.getExtension(opName);
				
				if (ext.equalsIgnoreCase("." + extension))
				{
					// When two entries share a name, the later one replaces the earlier one in the
					// map.
					operations.put(context.getInput("ds:name", x), opName);
				}
			}
		}
		
		return operations;
	}

	/**
	 * Returns the first path segment, with a key part such as "(1)" removed when both parentheses
	 * are present.
	 */
	private static String getResourceName(String requestPath) throws RSBException
	{
		// Quotes are removed by the splitter, so "Customers('John')" becomes "Customers(John)".
		String[] segments = splitPathSegments(requestPath);
		if (segments != null && segments.length > 0)
		{
			// Only the first segment names the resource; later segments are properties or options.
			requestPath = segments[0];
		}
		
		if (StringUtils.isNullOrEmpty(requestPath))
		{
			// Returns the path unchanged when it has no segments and is null or empty.
			return requestPath;
		}
		
		int fso = requestPath.indexOf('(');
		int fsc = requestPath.indexOf(')');
		
		// Both parentheses must be present; "Orders(1" is returned as is.
		if (fso >= 0 && fsc >= 0)
		{
			// Everything from the first '(' on is removed; for example "Customers(John)" gives
			// "Customers".
			return requestPath.substring(0, fso);
		}
		
		return requestPath;
	}
	
	/**
	 * Emits one service document item per table, then per action, then per event, in the sorted
	 * order of each map.
	 */
	private static void emitOperationItems(
			RSBContext context, 
			TreeMap<String, String> scripts,
			TreeMap<String, String> scriptFunctions,
			TreeMap<String, String> rse) throws RSBException
	{
		for (String name: scripts.keySet())
		{
			// The mapped operation file, used to read its metadata.
			String opName = scripts.get(name);
							
			try
			{
				// emit item
				context.getOutputItem().setAttr("odata:name", name);
				//set url
				context.getOutputItem().setAttr("odata:url", name);								
								
				// determine type from metadata
				getOperationInfo(context, opName);
								
				// Emits the current item so the next loop pass starts a new one.
				context.pushItem();
			}
			catch (RSBException e)
			{
				// Rethrown under the "rsb:dataservices" code with the same message.
				throw new RSBException("rsb:dataservices", e.getMessage());
			}
		}
	
		// Actions carry only a name, a kind and a URL; their metadata is not read here.
		for (String name: scriptFunctions.keySet())
		{
			try
			{
				// emit item
				context.getOutputItem().setAttr("odata:name", name);
				// Marks the item as an action.
				context.getOutputItem().setAttr("odata:kind", "FunctionImport");
				//set url
				context.getOutputItem().setAttr("odata:url", name);								
				// Emits the action item.
				context.pushItem();
			}
			catch (RSBException e)
			{
				// Rethrown under the "rsb:dataservices" code with the same message.
				throw new RSBException("rsb:dataservices", e.getMessage());
			}
		}
						
		// Events get no metadata lookup either.
		for (String name: rse.keySet())
		{
			try
			{
				// emit item
				context.getOutputItem().setAttr("odata:name", name + ".rse");
				context.getOutputItem().setAttr("odata:kind", "Event");
				//set url
				context.getOutputItem().setAttr("odata:url", name);								
				// Emits the event item.
				context.pushItem();
			}
			catch (RSBException e)
			{
				// Rethrown under the "rsb:dataservices" code with the same message.
				throw new RSBException("rsb:dataservices", e.getMessage());
			}
		}
	}	
	
	/**
	 * Emits one metadata item per table, with indexed column attributes, and one per action, with
	 * indexed parameter attributes.
	 */
	private static void emitMetadataItems(
			RSBContext context, 
			String containerName,
			TreeMap<String, String> scripts,
			TreeMap<String, String> scriptFunctions) throws RSBException
	{
		// Reading the metadata also sets odata:type and odata:kind on the item being built.
		for (String name: scripts.keySet())
		{
			String opName = scripts.get(name);
							
			// determine type from metadata
			MetadataCallback info = getOperationInfo(context, opName);
								
			// Every item carries the container name.
			context.getOutputItem().setAttr("odata:container", containerName);
			context.setOutput("odata:table", name);
			// The operation's supported methods are passed on as reported by rsbGetInfo.
			context.setOutput("odata:methods", info.methods);
								
			for (int x = 0; x < info.columns.size(); x++)
			{
				ColumnInfo2 col = info.columns.get(x);
	
				// The alias wins over the column name when present; each attribute is defaulted to
				// "" so the indexed lists stay the same length.
				context.setOutput("odata:cname#", StringUtils.defaultIfEmpty(StringUtils.isNullOrEmpty(col.alias) ? col.name : col.alias, ""));
				// Column description, "" when empty.
				context.setOutput("odata:cdescription#", StringUtils.defaultIfEmpty(col.description, ""));
				// Column data type, "" when empty.
				context.setOutput("odata:cdatatype#", StringUtils.defaultIfEmpty(col.dataType, ""));
				// Column size, "" when empty.
				context.setOutput("odata:csize#", StringUtils.defaultIfEmpty(col.columnSize, ""));
				// Key flag, "" when empty.
				context.setOutput("odata:iskey#", StringUtils.defaultIfEmpty(col.isKey, ""));
				// Nullable flag, "" when empty.
				context.setOutput("odata:isnullable#", StringUtils.defaultIfEmpty(col.isNullable, ""));
				// Relationships, "" when empty.
				context.setOutput("odata:relationships#", StringUtils.defaultIfEmpty(col.relationships, ""));
			}
			// Emits the table with all of its columns as one item.
			context.pushItem();
		}
	
		for (String name: scriptFunctions.keySet())
		{
			// The configured operation file for this action.
			String opName = scriptFunctions.get(name);
			
			// Unlike getOperationInfo, no "type" attribute is set on this lookup.
			RSBItem info = context.createItem();
			info.setAttr("name", opName);
			MetadataCallback cb = new MetadataCallback();
			// rsbGetInfo fills the callback with the description and parameters.
			context.call("rsbGetInfo", info, cb);
			
			// Each action item carries the container name.
			context.getOutputItem().setAttr("odata:container", containerName);
			// The configured name is used for the action, not the file name.
			context.setOutput("odata:action", name);								
			// The description is taken from the callback.
			context.setOutput("odata:description", cb.description);
			
			for (int x = 0; x < cb.parameters.size(); x++)
			{
				// Each parameter arrives as a FieldSet; the fields below are defaulted to "" so
				// the indexed lists stay aligned.
				FieldSet fs = (FieldSet)cb.parameters.elementAt(x);

				// Parameter name.
				context.setOutput("odata:pname#", StringUtils.defaultIfEmpty(fs.name, ""));
				// Parameter description.
				context.setOutput("odata:pdescription#", StringUtils.defaultIfEmpty(fs.description, ""));
				// Required flag.
				context.setOutput("odata:prequired#", StringUtils.defaultIfEmpty(fs.required, ""));
				// The parameter's type field is output as its mode.
				context.setOutput("odata:pmode#", StringUtils.defaultIfEmpty(fs.type, ""));
				// Default value, "" when empty.
				context.setOutput("odata:pdefault#", StringUtils.defaultIfEmpty(fs.defaultValue, ""));
			}
			
			// Marks the item as an action for the template.
			context.setOutput("odata:type", "action");
			// Emits the action with all of its parameters as one item.
			context.pushItem();
		}
	}	
	
	/**
	 * Reads an operation's output metadata through rsbGetInfo, and classifies it as singleton or
	 * table on the current output item as a side effect.
	 */
	private static MetadataCallback getOperationInfo(RSBContext context, String table) throws RSBException
	{
		// Builds the lookup item: the operation's name and "output".
		RSBItem info = context.createItem();
		info.setAttr("name", table);
		info.setAttr("type", "output");
		MetadataCallback cb = new MetadataCallback();
		// rsbGetInfo fills the callback with title, columns, properties and methods.
		context.call("rsbGetInfo", info, cb);
			
		// check to see if this operation is a singleton
		if (cb.properties != null && cb.properties.toLowerCase().contains("singleton"))
		{
			// A singleton is written as type "singleton" and kind "Singleton".
			context.setOutput("odata:type", "singleton");
			context.setOutput("odata:kind", "Singleton");
			
			// if it is a singleton we want to return a single entry so we turn on an attribute on the connection
			((SessionContextWrapper)context).getConnection().flags.add("FormatAsEntry");
		}
		else
		{
			// Anything else is a table and an EntitySet.
			context.setOutput("odata:type", "table");
			context.setOutput("odata:kind", "EntitySet");
		}
		
		// The filled callback is returned for column and title lookups.
		return cb;
	}
	
	/**
	 * Runs the target with the request inputs and post data merged, preferring an operation object
	 * registered under "op:" plus the table over executing it as a script.
	 */
	private static void invokeOperation(ConnectionContext ctx, AttributeSet attr, String table, RSBCallback callback) throws RSBException
	{	
		// _postdata holds the body stored by exec or earlier; _input holds the request inputs.
		AttributeSet postAttr = ctx.findItem("_postdata");
		AttributeSet pathAttr = ctx.findItem("_input");
		
		// Built fresh so the merge below leaves both source items unchanged.
		AttributeSet set = new AttributeSet();
		if (pathAttr != null)
		{
			// Request inputs first, filtered by the pattern ds:*.
			set.assign(pathAttr, true);
			set.filter("ds:*");
		}
		
		// Post data is merged into the filtered inputs.
		if (postAttr != null)
		{
			AttributeSet aux = new AttributeSet();
			// Copied through aux before merging.
			aux.assign(postAttr, true);
			// Merged with the false flag of putAll.
			set.putAll(aux, false);
		}
		
		String wsdl = attr.getValue("odata:wsdl", true, 1);
		// A WSDL request is passed on as the @wsdl flag.
		if (!StringUtils.isNullOrEmpty(wsdl))
		{
			set.setAttr("@wsdl", "true");
		}

		// An object registered as "op:<table>" takes precedence over a script file of the same
		// name.
		if (ctx.getObject("op:" + table) != null)
		{
			// A callback, when given, is wrapped so its reader sees the result rows.
			ctx.executeOperation((RSBOperation)ctx.getObject("op:" + table), set, callback != null ? new CallbackAdapter(callback) : null, null, attr);
		}
		else
		{
			// Without a registered operation, the table is run as a script.
			ctx.executeScript(table, set, callback != null ? new CallbackAdapter(callback) : null, null, attr);
		}
	}
	
	/**
	 * Runs a GET and, for a single property or $count path, writes the raw value or a small JSON
	 * or XML document itself instead of using a template.
	 */
	private static void writeResponse(ConnectionContext c, AttributeSet attr, String table, String name, MetadataCallback info, boolean json) throws RSBException
	{
		boolean value = false;
		AttributeReader attrReader = null;

		// Trailing slashes are removed so they add no empty final segment.
		while (!StringUtils.isNullOrEmpty(name) && name.endsWith("/"))
		{
			name = name.substring(0, name.length() - 1);
		}
		
		// Now split the path into an array.
		String[] names = splitPathSegments(name);
	
		if (names != null && names.length > 1)
		{
			// A $count segment reads the "count" attribute and writes it raw.
			if (StringUtils.equalsIgnoreCase(names[1], "$count"))
			{
				// The "null" template suppresses the templated output so only the bytes written
				// below reach the client.
				c.getState().template = "null";
				attr.setAttr("odata:countonly", "true");
				
				attrReader = new AttributeReader();
				attrReader.attributeName = "count";
				value = true;
			}
			else
			{					
				c.getState().template = "null";
				// Restricts the script to the single requested property.
				attr.setAttr("odata:select", names[1]);
					
				attrReader = new AttributeReader();
				attrReader.attributeName = names[1];
				
				// "/$value" after a property asks for the raw value with no wrapping document.
				if (names.length > 2 && StringUtils.equalsIgnoreCase(names[2], "$value"))
				{
					value = true;
				}
			}
		}
				
		try
		{
			// The reader is null for plain collection or entity reads, which leaves the output to
			// the template.
			invokeOperation(c, attr, table, attrReader);				
		}
		finally
		{
			// Runs even when the invocation throws; a reader that captured no value means the
			// property or item was not found.
			if (attrReader != null && attrReader.value == null)
			{
				//no suitable resource was found
				HttpContext.current().getResponse().setStatus(404);
			}
		}
		
		try
		{
			if (attrReader != null)
			{
				// Nothing is written when there is no output stream or the value is empty.
				if (c.output != null && !StringUtils.isNullOrEmpty(attrReader.value)) 
				{
					if (value)
					{
						// The raw value is written with no wrapping document.
						c.output.write(StringUtils.toBytes(attrReader.value));
						//then flush otherwise the data won't get written to client
						c.output.flush();
					}
					else
					{
						// odata:key was set by exec only when the path addressed a single item
						// with a matching key column.
						String keyValue = c.getAttributes().getValue("odata:key", true, 1);
						
						// A property read on a collection, with no key, is rejected with 404.
						if (StringUtils.isNullOrEmpty(keyValue))
						{
							HttpContext.current().getResponse().setStatus(404);
							String tableName = c.getAttributes().getValue("odata:table", true, 1);
							String msg = StringUtils.formatPattern("The request URI is not valid. Since the segment '{0}' refers to a collection, this must be the last segment in the request URI or it must be followed by an function or action that can be bound to it otherwise all intermediate segments must refer to a single resource.", new String[] { tableName });
							
							throw new RSBException("rsb:dataservices", msg);
						}

						String type = "string";
						
						//look for the column datatype here
						String colname = attrReader.attributeName;
						String colval = attrReader.value;

						// A column missing from the metadata keeps the "string" type.
						ColumnInfo2 col = info.findColumn(colname, true);
						if (col != null)
						{
							type = col.dataType;
						}					
						
						// For example "int" becomes "Edm.Int32".
						type= toEdmType(type);
						
						// Set from ds:defaultversion by applyInputSettings, or by whatever set
						// odata:defaultversion earlier.
						String defaultVersion = c.getAttributes().getValue("odata:defaultversion", true, 1);
						
						// For 4.0 this is the metadata URL plus the request path; for other
						// versions it ends at "$metadata#".
						String baseUrl = getMetadataUrl(defaultVersion, c.getAttributes().getValue("odata:title", true, 1));
						
						// Write out in either XML or JSON format.
						StringBuilder sb = new StringBuilder();
						{
							if (json)
							{
								// 4.0 carries the context URL, 3.0 the metadata URL plus the EDM
								// type, and 2.0 only the column name and value.
								if (defaultVersion.equals("4.0"))
								{
									sb.append("{\"@odata.context\":\"" + escapeJson(baseUrl) + "\"," + "\"value\":\"" + escapeJson(colval) + "\"}");
								}
								else if (defaultVersion.equals("3.0"))
								{
									sb.append("{\"odata.metadata\":\"" + escapeJson(baseUrl + type) + "\"," + "\"value\":\"" + escapeJson(colval) + "\"}");
								}
								else
								{
									sb.append("{\"" + escapeJson(colname) + "\":\"" + escapeJson(colval) + "\"}");
								}
							}
							else
							{
								// Atom property documents are written only for 2.0 and 3.0.
								if (defaultVersion.equals("3.0") || defaultVersion.equals("2.0"))
								{
									sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
									sb.append("<d:"+escapeXml(colname)+" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"");
									sb.append(" m:type=\"" + escapeXml(type) + "\">"+escapeXml(colval) + "</d:"+escapeXml(colname)+">");
								}
								else if (defaultVersion.equals("4.0"))
								{
									// Atom for a 4.0 property read is answered with 415.
									HttpContext.current().getResponse().setStatus(415);
									
									throw new RSBException("UnsupportedMediaType", "A supported MIME type could not be found that matches the acceptable MIME types for the request.");
								}
							}
						}
						
						// The assembled document is written and flushed.
						c.output.write(StringUtils.toBytes(sb.toString()));
						//then flush otherwise the data won't get written to client
						c.output.flush();
					}
				}
			}
		}
		catch (Exception se)
		{
			// Every failure in the writing stage, including the two RSBExceptions above, is
			// rewrapped under "rsb:dataservices".
			throw new RSBException("rsb:dataservices", StringUtils.describe(se));
		}
	}
	
	/**
	 * Escapes a string for use inside a JSON string literal; null is returned as null.
	 */
	private static String escapeJson(String s)
	{
		if (s == null)
		{
			return s;
		}
		
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			// Quote and backslash get a backslash prefix.
			if (ch == '"' || ch == '\\')
			{
				sb.append('\\').append(ch);
			}
			else if (ch < 0x20 || ch == '<' || ch == '>' || ch == '&' || ch == '\u2028' || ch == '\u2029')
			{
				sb.append(String.format("\\u%04x", (int) ch));
			}
			else
			{
				sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Escapes the five XML special characters as entities; null is returned as null.
	 */
	private static String escapeXml(String s)
	{
		if (s == null)
		{
			return s;
		}
		
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			switch (ch)
			{
				// & becomes &amp;.
				case '&': sb.append("&amp;"); break;
				// < becomes &lt;.
				case '<': sb.append("&lt;"); break;
				// > becomes &gt;.
				case '>': sb.append("&gt;"); break;
				// A double quote becomes &quot;.
				case '"': sb.append("&quot;"); break;
				// A single quote becomes &apos;.
				case '\'': sb.append("&apos;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Builds the metadata URL for a property response from the current request URL, or from the
	 * title alone when there is no request.
	 */
	private static String getMetadataUrl(String odataVersion, String title)
	{
		HttpRequest2 req = HttpContext.current() == null ? null : HttpContext.current().getRequest();
		
		String serviceUri = "";
		// The title stands in for the path only when there is no HTTP request.
		String requestPath = title;

		if (null != req)
		{
			// With a request, its path info replaces the title.
			serviceUri = req.getUrl();
			requestPath = req.getPathInfo();
		}
		
		// Only the first ".rsc" counts; 4 is its length, so the URL is cut right after it.
		int idx = serviceUri.indexOf(".rsc");
		
		if (idx > -1)
		{
			//strip the request path after .rsc.
			serviceUri = serviceUri.substring(0, idx + 4) + "/";
		}
		
		// Without a request the service URI is empty, so the result starts at "$metadata#".
		String baseUrl = serviceUri + "$metadata#";

		// Only 4.0 appends the path; for example path "/Orders(1)/Name" adds "Orders(1)/Name".
		if (null != odataVersion && odataVersion.equals("4.0"))
		{
			if (requestPath.startsWith("/"))
			{
				baseUrl = baseUrl + requestPath.substring(1);
			}
			else
			{
				baseUrl = baseUrl + requestPath;
			}
		}

		return baseUrl;
	}	

	/**
	 * Maps a requested resource name to the operation or file that serves it.
	 */
	private static String resolveResource(RSBContext context, String resource) throws RSBException
	{
		if (StringUtils.isNullOrEmpty(resource))
		{
			// An empty name resolves to an empty string.
			return "";
		}
		
		// Brackets are removed only for name matching; for example "[Orders]" matches the name
		// "Orders".
		String bareResource = resource.replace("[", "");
		bareResource = bareResource.replace("]", "");
		
		// configured operations are looked up by name, otherwise the resource maps to an .rsd file
		int opsCount = context.getInputCount("ds:operation");

		// When operations are configured, only listed names resolve; there is no fallback to a
		// file name.
		if (opsCount > 0)
		{
			for (int x = 0; x < opsCount; x++)
			{
				String name = context.getInput("ds:name", x);
				
				// Matching is case-insensitive and skips empty names; the first match by index
				// wins.
				if (StringUtils.isNullOrEmpty(name) == false && bareResource.equalsIgnoreCase(name))
				{
					return context.getInput("ds:operation", x);
				}
			}

			// Raised for a name that no configured operation carries.
			throw new RSBException("DataServices", "Resource not found for the segment '" + resource + "'");
		}
		
	
		// Without configured operations the name, brackets included, is formatted as a file name
		// with ".rsd" appended.
		return new FileNameFormatter().format(resource, null) + ".rsd";
	}
	
	/**
	 * Maps a column data type, case-insensitively, to an EDM type name; null and unknown types
	 * give Edm.String.
	 */
	private static String toEdmType(String type)
	{
		if (type == null)
		{
			return "Edm.String";
		}
		
		// Lower-cased once so each check below is case-insensitive; for example "Integer" gives
		// Edm.Int32.
		String typeLower = type.toLowerCase();

		if (typeLower.equals("string"))
		{
			return "Edm.String";
		}
		else if (typeLower.equals("datetime") || typeLower.equals("date"))
		{
			// Both datetime and date map to Edm.DateTime.
			return "Edm.DateTime";
		}
		else if (typeLower.equals("int") || typeLower.equals("integer"))
		{
			return "Edm.Int32";
		}
		else if (typeLower.equals("bool") || typeLower.equals("boolean"))
		{
			return "Edm.Boolean";
		}
		else if (typeLower.equals("double"))
		{
			return "Edm.Double";
		}
		else if (typeLower.equals("decimal"))
		{
			return "Edm.Decimal";
		}
		else if (typeLower.equals("binary") || typeLower.equals("base64binary") || typeLower.equals("hexbinary"))
		{
			// All three binary spellings map to Edm.Binary.
			return "Edm.Binary";
		}
		
		return "Edm.String";
	}  	
	
	/**
	 * Copies the non-empty ds:* settings onto the connection's odata:* attributes, leaving
	 * existing values in place when an input is empty.
	 */
	private static AttributeSet applyInputSettings(ConnectionContext c, RSBContext context) throws RSBException
	{
		// The connection's own set, not a copy; exec keeps writing into it.
		AttributeSet attr = c.getAttributes();

		if (StringUtils.isNullOrEmpty(context.getInput("ds:defaultversion")) == false)
		{
			attr.setAttr("odata:defaultversion", context.getInput("ds:defaultversion"));
		}
		
		if (StringUtils.isNullOrEmpty(context.getInput("ds:datetimeformat")) == false)
		{
			attr.setAttr("odata:datetimeformat", context.getInput("ds:datetimeformat"));
		}
		
		if (StringUtils.isNullOrEmpty(context.getInput("ds:appname")) == false)
		{
			attr.setAttr("odata:appname", context.getInput("ds:appname"));
		}
		
		if (StringUtils.isNullOrEmpty(context.getInput("ds:serverbaseurl")) == false)
		{
			// The server base URL is stored under odata:link.
			attr.setAttr("odata:link", context.getInput("ds:serverbaseurl"));
		}

		if (StringUtils.isNullOrEmpty(context.getInput("ds:atomdisablersbinfo")) == false)
		{
			attr.setAttr("odata:atomdisablersbinfo", context.getInput("ds:atomdisablersbinfo"));
		}		

		if (StringUtils.isNullOrEmpty(context.getInput("ds:isfreelicense")) == false)
		{
			attr.setAttr("odata:isfreelicense", context.getInput("ds:isfreelicense"));
		}		
		
		// Returns the same set it changed.
		return attr;
	}	
	
	/**
	 * Splits a path on '/' except inside single or double quotes, removes the quotes, and drops
	 * empty or blank segments. For example "/a//'b/c'/" gives [a, b/c].
	 */
	private static String[] splitPathSegments(String path)
	{
		if (!StringUtils.isNullOrEmpty(path))
		{	
			// Segments are collected here and copied to an array at the end.
			Vector segments = new Vector();
		 
		    // collects the characters of the current segment
		    StringBuilder sb = new StringBuilder();
		    
		    // we are initially not inside quotes
		    boolean indouble = false;
		    // Records which quote opened the section, so the other kind of quote is kept inside it
		    // as a plain character.
		    char quotchar = (char)0;

		    // The loop below walks the path one character at a time.
		    int pathLen = path.length();
		    
		    for (int i = 0; i < pathLen; i++)
		    {
		    	// The quote characters themselves are never appended.
		    	char ch = path.charAt(i);

		    	// we are inside quotes
		    	if (indouble)
		    	{
		    		// the matching quote character ends the quoted section
		    		if (ch == quotchar)
		    		{
		    			// Only the same quote character closes the section.
		    			indouble = false;
		    			// Clears the recorded quote so a new one can be chosen.
		    			quotchar = (char)0;
		    		}
		    		else
		    		{
		    			// Inside quotes, a '/' is kept as part of the segment.
		    			sb.append(ch);
		    		}
		    	}
		    	else
		    	{
		    		// a single or double quote starts a quoted section
		    		if (ch == '"' || ch == '\'')
		    		{
		    			// Remembers which quote opened the section.
		    			quotchar = ch;
		    			// Switches into quoted mode.
		    			indouble = true;
		    		}
		    		else
		    		{
		    			// at this point a '/' indicates a split point
		    			if (ch == '/')
		    			{
		    				// Segments are trimmed, so " a " becomes "a".
		    				String segment = sb.toString().trim();
		    				// Starts a fresh builder for the next segment.
		    				sb = new StringBuilder();
		    				
		    				if (!StringUtils.isNullOrEmpty(segment))
		    				{
		    					// Blank segments, such as those from "//", are skipped.
		    					segments.add(segment);
		    				}		    				
		    			}
		    			else
		    			{
		    				// Any other character outside quotes belongs to the current segment.
		    				sb.append(ch);
		    			}
		    		}
		    	}
		    }
		    
		    // add the last segment when done!
		    if (sb.length() > 0)
		    {
		    	// An unclosed quote still yields its collected text as the last segment.
		    	String segment = sb.toString().trim();
		    	
		    	if (!StringUtils.isNullOrEmpty(segment))
		    	{
		    		// The final segment is added only if it is not blank after trimming.
		    		segments.add(segment);
		    	}
		    }
		    
		    // create the segments array
			return (String[])segments.toArray(new String[segments.size()]); 		    			
		}
		else
		{ 
			//return empty if no path is present.
			return new String[0];
		}
	}
}
