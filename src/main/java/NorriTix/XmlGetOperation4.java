/*
 * Reads one or more XML documents named by the uri inputs and pushes their rows as output items.
 * exec copies the inputs into fields and into an XmlReader that has this operation set as its
 * handler. handle adds response headers, cookies, the resource uri and reflected values, and
 * parses currency columns before pushing each row. With pageidcolumns, saved indexes are loaded
 * from the statestore object and stored back there under one key. With pusherrorsinresultset,
 * failures for each uri are collected in two parallel lists instead of being thrown.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class XmlGetOperation4 extends RsbOperationBase implements ContextHandler, RSBOperation
{
	/**
	 * Key under which SavedIndexes are kept in the statestore object between runs.
	 */
	private static final String STATE_KEY = "xmlsavedindexes";
    RSBContext context;
    boolean pushRowsNext = false;
    boolean pushErrors = false;
    /**
     * failedUris and failureMessages are parallel: entry i of one pairs with entry i of the other,
     * and exec clears both before reading the uris.
     */
    ArrayList<String> failedUris = new ArrayList<>();
    ArrayList<String> failureMessages = new ArrayList<>();
    int limit = 0;
    boolean includeResourceColumns = false;
    String currentUri = null;
    ArrayList<String> currencyNames;
    /**
     * reflectedNames and reflectedValues are filled together in exec. reflectedIndexes is filled
     * by handle on the first row.
     */
    String[] reflectedNames = null;
    String[] reflectedValues = null;
    int[] reflectedIndexes = null;
    String[] responseHeaders = null;
    String[] responseCookies = null;
    /**
     * Counts rows handled across all uris of one exec call. exec compares it before and after each
     * document to spot a document that produced no rows.
     */
    int rowCount = 0;

    @Override
    public String info ()
    {
    	return "";
    }

    @Override
    public void exec (RSBContext context) throws RSBException
    {
        this.context = context;
        
        // With parsedata false, only the first uri is read, and none of the reader settings, state
        // handling or failure collection below applies.
        if (! StringUtils.toBoolean(context.getInput ("parsedata"), true)) {
        	readDocument(context, context.getInput ("uri", 0));
        	return;
        }
        
		boolean pageidcolumns = StringUtils.toBoolean(context.getInput ("pageidcolumns"), false);
    	pushErrors = StringUtils.toBoolean(context.getInput ("pusherrorsinresultset"), false);
    	includeResourceColumns = StringUtils.toBoolean(context.getInput("includeresourcecolumns"), false);
		
        SavedIndexes preState = null;
        ObjectRegistry s = null;
        // When pageidcolumns is set, the statestore object must be an ObjectRegistry, because it
        // is cast and its get is called directly.
        if (pageidcolumns) {
        	s = (ObjectRegistry)context.getObject("statestore");
        	preState= (SavedIndexes)s.get(STATE_KEY);
        }

        int responseHeaderCount = context.getInputCount("pushresponseheader");
        if (responseHeaderCount > 0) {
        	responseHeaders = new String[responseHeaderCount];
        	for (int i=0; i < responseHeaderCount; i++) {
        		// Header names are lowercased, and handle looks them up in that form. Cookie names
        		// below are kept exactly as given.
        		String hdr = context.getInput("pushresponseheader", i).toLowerCase();
        		responseHeaders[i] = hdr;
        	}
        }

        int responseCookieCount = context.getInputCount("pushresponsecookie");
        if (responseCookieCount > 0) {
        	responseCookies = new String[responseCookieCount];
        	for (int i=0; i < responseCookieCount; i++) {
        		String hdr = context.getInput("pushresponsecookie", i);
        		responseCookies[i] = hdr;
        	}
        }

        pushRowsNext = StringUtils.toBoolean(context.getInput("pushrowsnext"), false);
        limit = StringUtils.toInt(context.getInput("Limit"), 0);
        int pageSize = StringUtils.toInt(context.getInput("PageSize"), 1000);
        
        if (limit > 0 && limit < pageSize) pageSize = limit;
        
        String parentTablePath = context.getInput("parenttablepath");
        
        int collectionMode = CollectionModes.DELIMITED;
        // Only PUSHEACHENTRY, in any case, changes the mode. An empty or any other value keeps
        // DELIMITED.
        String readcollectionmode = StringUtils.defaultIfEmpty(context.getInput("collectionmode"), "DELIMITED").toUpperCase();
        if (readcollectionmode.equals("PUSHEACHENTRY")) {
        	collectionMode = CollectionModes.PUSH_EACH_ENTRY;
        }
        
    	this.dataFormat = StringUtils.defaultIfEmpty(context.getInput("decoding"), "NONE").toUpperCase();
    	// utf8Only is true only when decoding is empty or NONE, in any case.
    	if (!this.dataFormat.equalsIgnoreCase("NONE")) {
    		utf8Only = false;
    	}
    	else
    		utf8Only = true;
    	this.handler = new XmlReader(context);
        this.handler.setHandler(this);
    	this.handler.setGetAllRepeatElementTags(StringUtils.toBoolean(context.getInput("getallrepeatelementtags"), false));
        this.handler.setPushAttributes(StringUtils.toBoolean(context.getInput("pushattributes"), false));
        this.handler.setAcceptContentType(StringUtils.defaultIfEmpty(context.getInput("acceptcontenttype"), ""));
        this.handler.setIdentifyAggregates(StringUtils.toBoolean(context.getInput("identifyaggregates"), false));
        this.handler.setCollectionMode(collectionMode);
        // Only the first character of pathdelimiter is used, and an empty input falls back to '.'.
        this.handler.setPathDelimiter((StringUtils.defaultIfEmpty(context.getInput("pathdelimiter"), ".")).charAt(0));
        this.handler.setValueDelimiter(StringUtils.defaultIfEmpty(context.getInput("valuedelimiter"), ","));
        this.handler.setQualifyColumns(StringUtils.defaultIfEmpty(context.getInput("qualifycolumns"), "none"));
        this.handler.setDropPrefixCount(StringUtils.toInt(context.getInput("dropprefixcount"), 0));
        ((XmlReader)this.handler).setDataModel(StringUtils.defaultIfEmpty(context.getInput("datamodel"), ""));
        ((XmlReader)this.handler).setLegacyMode(false);
        ((XmlReader)this.handler).setPushKeyColumn(StringUtils.toBoolean(context.getInput("pushkeycolumn"), true));
        ((XmlReader)this.handler).setKeyColumnName(StringUtils.defaultIfEmpty(context.getInput("keycolumnname"), ""));
        ((XmlReader)this.handler).setKeyColumnTableDelimiter(StringUtils.defaultIfEmpty(context.getInput("keycolumntabledelimiter"), ":"));
        ((XmlReader)this.handler).setParentTablePath(parentTablePath);
        
        // Indexes saved by an earlier run are handed to the reader before any document is read.
        if (preState != null) {
        	((XmlReader)this.handler).setSavedIndexes(preState.indexes);
        }
        
        for (int i = 0; i < context.getInputItem().getAttrCount("currencyname"); i++) {
        	if (currencyNames == null)
        		currencyNames = new ArrayList<String>();
        	currencyNames.add(context.getInput("currencyname", i));
        }
        
        Hashtable<String, String> elementMappings = new Hashtable<String, String>();
        // The counts must match because entries are paired by index, so path i maps to name i. A
        // duplicate path keeps the name given last.
        if (context.getInputCount("elementmappath") != context.getInputCount("elementmapname"))
            throw new RSBException("XMLGetOps","You must specify an elementmappath for each elementmapname, and vice versa.");
        
        for (int i = 0; i < context.getInputItem().getAttrCount("elementmappath"); i++) {
        	elementMappings.put(context.getInput("elementmappath", i), context.getInput("elementmapname", i));
        }

        Hashtable<String, String> aggregateMappings = new Hashtable<String, String>();
        if (context.getInputCount("aggregatepath") != context.getInputCount("aggregatename"))
            throw new RSBException("XMLGetOps","You must specify an aggregatepath for each aggregatename, and vice versa.");

        for (int i = 0; i < context.getInputItem().getAttrCount("aggregatepath"); i++) {
        	aggregateMappings.put(context.getInput("aggregatepath", i), context.getInput("aggregatename", i));
        }
        
        // The result-code, success-code and error-message inputs are added to the element map
        // under fixed names. handle looks for those names among the first row's keys.
        if (!StringUtils.isNullOrEmpty(context.getInput("resultcodexpath"))) {
        	elementMappings.put(context.getInput("resultcodexpath"), "resultcodexpath");
        }
        
        if (!StringUtils.isNullOrEmpty(context.getInput("resultsuccesscode"))) {
        	elementMappings.put(context.getInput("resultsuccesscode"), "resultsuccesscode");
        }
        
        if (!StringUtils.isNullOrEmpty(context.getInput("errormsgxpath"))) {
        	elementMappings.put(context.getInput("errormsgxpath"), "errormsgxpath");
        }
        
        if (context.getInputCount("reflectedelementname") > 0) {
        	// Names and values are paired by index in the same way as the element maps.
        	if (context.getInputCount("reflectedelementname") != context.getInputCount("reflectedelementvalue"))
        		throw new RSBException("JSONGetOps","You must specify an reflectedelementvalue for each reflectedelementname, and vice versa.");
        	reflectedNames = new String[context.getInputItem().getAttrCount("reflectedelementname")];
        	reflectedValues = new String[context.getInputItem().getAttrCount("reflectedelementname")];
        	
        	for (int i = 0; i < reflectedNames.length; i++) {
        		reflectedNames[i] = context.getInput("reflectedelementname", i);
        		reflectedValues[i] = context.getInput("reflectedelementvalue", i);
        	}
        }
        
        ArrayList<String> repeatingElementTableNames = new ArrayList<String>();
        for (int i = 0; i < context.getInputItem().getAttrCount("repeatelement"); i++) {
        	repeatingElementTableNames.add(context.getInput("repeatelement", i));
        }
        
    	// The maps and the repeat list are handed to the reader only after they are fully built.
    	this.handler.setElementMap(elementMappings);
    	this.handler.setAggregateMap(aggregateMappings);
    	this.handler.setRepeatElements(repeatingElementTableNames);
        
        // The failure lists and the row count restart on each exec call, so the getters report
        // only the latest run.
        failedUris.clear();
        failureMessages.clear();
        rowCount = 0;
        int uricount = context.getInputCount("uri");
        // With more than one uri, autoFlush is cleared.
        if (uricount > 1)
        	autoFlush = false;
        
        try {
	        for (int i = 0; i < uricount; i++) {
	        	int lastRowCount = rowCount;
	        	
	        	try {
		        	// The reader is reset before each uri, and currentUri is updated so handle can
		        	// tag rows with their source.
		        	this.handler.reset();
		        	currentUri = context.getInput ("uri", i);
		        			        	
		    		readDocument(context, currentUri);
		    		
		        	// With pusherrorsinresultset, failures are recorded per uri instead of thrown.
		        	// Clearing error keeps the check at the end from throwing it again.
		        	if (pushErrors) {
		        		if (error != null) {
		        			failedUris.add(currentUri);
		        			failureMessages.add(error.getMessage());
		        			error = null;
		        		}
		        		else if (lastRowCount == rowCount) {
		        			failedUris.add(currentUri);
		        			failureMessages.add("No results found in the file.  May be invalid XML or an incorrect XML document structure for the table.");
		        		}
	        		}
	        	}
	        	catch (RSBException ex) {
	        		// In this mode, exceptions for a uri are recorded and the loop moves on to the
	        		// next uri. This includes exceptions raised by handle's first-row check.
	        		// Otherwise the exception propagates after close runs.
	        		if (pushErrors) {
		        		failedUris.add(context.getInput ("uri", i));
		        		failureMessages.add(ex.getMessage());
		        		error = null;
	        		}
	        		else
	        			throw ex;
	        	}
	        }
        }
        finally {
        	// close runs whether the loop finishes or throws.
        	close();
        }
        
        // The reader's indexes are stored under the same key, so the next run with pageidcolumns
        // hands them to the reader again at the earlier step.
        if (s != null && this.handler != null) {
    		SavedIndexes newState = new SavedIndexes();
    		newState.indexes = ((XmlReader)this.handler).getSavedIndexes();
    		s.put(STATE_KEY, newState);
        }
        
        
        // An error left by readDocument is thrown only here, after all uris are read and the state
        // is saved. In pushErrors mode it was already cleared for each uri.
        if (error != null)
        	throw error;
    }

    @Override
    public void handle (RSBContext context) throws RSBException
    {
    	// rowCount is incremented first, so the first row sees 1 and the later checks for rowCount
    	// == 1 select it.
    	rowCount++;
    	RSBItem newItem = this.context.getOutputItem();
    	// Only the first row is checked. If the mapped result code differs from resultsuccesscode,
    	// ignoring case, or only an error message was mapped, the mapped error message is thrown.
    	if  (rowCount == 1) {
    		if (newItem.getKeyIndex().containsKey("resultcodexpath")) {
    			if (!newItem.getAttr("resultcodexpath", 0).equalsIgnoreCase(context.getInput("resultsuccesscode")))
    				throw new RSBException("JSONGetOps",newItem.getAttr("errormsgxpath", 0));
    		}
    		else if (newItem.getKeyIndex().containsKey("errormsgxpath")) {
    			throw new RSBException("JSONGetOps",newItem.getAttr("errormsgxpath", 0));
    		}
    	}
        	
    	if (pushRowsNext) {
	        // rows@next carries the running row count, so the third row gets 3.
	        newItem.appendAttr("rows@next", StringUtils.valueOf(rowCount));
        }
	        
        if (responseHeaders != null && httpCall != null) {
        	Hashtable<String, String> hdrs = httpCall.getHeaders();
        	for (String hdr:responseHeaders) {
        		// val is null when the header or cookie named in the inputs was not in the
        		// response.
        		String val = hdrs.get(hdr);
        		String name = "header:" + hdr;
        		newItem.setAttr(name, val);
        	}
        }

        if (responseCookies != null && httpCall != null) {
        	Hashtable<String, String> hdrs = httpCall.getCookies();
        	for (String hdr:responseCookies) {
        		String val = hdrs.get(hdr);
        		String name = "cookie:" + hdr;
        		newItem.setAttr(name, val);
        	}
        }
		
        if (includeResourceColumns) {
        	// The resource uri column takes the shared column name in lowercase and holds the uri
        	// currently being read.
        	newItem.setAttr(JsonColumnsOperation.resourceUriColumn.toLowerCase(), currentUri);
        }
        
        if (reflectedValues != null) {
        	// the first row sets the reflected attributes by name and remembers their indexes; later rows reuse the indexes
        	if (rowCount == 1) {
        		// The indexes are taken from the first row, after each attribute is set by name.
        		reflectedIndexes = new int[reflectedValues.length];
        		for (int i = 0; i < reflectedNames.length; i++) {
        			newItem.setAttr(reflectedNames[i], reflectedValues[i]);
        			reflectedIndexes[i] = newItem.getAttrIndex(reflectedNames[i]);
        		}
        	}
        	else {
        		reflectedNames = null;
        		for (int i = 0; i < reflectedValues.length; i++) {
        			newItem.setAttr(reflectedIndexes[i], reflectedValues[i]);
        		}
        	}
        }
        
        if (currencyNames != null) {
        	for (String currencyName : currencyNames) {
        		// Only non-empty currency values are replaced by their parsed form. Missing or
        		// empty ones are left as they are.
        		String currency = newItem.getAttr(currencyName);
        		if (!StringUtils.isNullOrEmpty(currency)) {
        			newItem.setAttr(currencyName, StringUtils.parseCurrency(currency));
        		}
        	}                    	
        }
        
        // Every handled row is pushed once all additions are made, unless the first-row check
        // throws.
        this.context.pushItem();
    }
    
    /**
     * Returns the list itself, which the next exec call clears.
     */
    public ArrayList<String> getFailedUris() {
    	return failedUris;
    }
    
    public ArrayList<String> getFailureMessages() {
    	return failureMessages;
    }
}
