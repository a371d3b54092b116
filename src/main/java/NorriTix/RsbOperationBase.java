/*
 * Reads a document named by a URI, or given as literal text, and streams its content into a
 * CollectionModes handler. readDocument picks a path from the detected storage type. Local files
 * are decoded and written here when utf8Only is false; other sources are described by a
 * ConnectionConfig item and opened through a Transport task from StorageProviderFactory.
 * writeChars, writeText and endDocument store handler failures in error instead of throwing, and
 * readDocument rethrows that error after cleanup. close, also reached through cancelOperation,
 * ends the document and cancels the task; a read that fails after close returns quietly.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public class RsbOperationBase implements FileUriOperation {
    
    public static final String DOCUMENT_TYPE = "DOCUMENT";
    public static final String FLATTENED_DOCUMENTS_TYPE = "FLATTENEDDOCUMENTS";
    public static final String RELATIONAL_TYPE = "RELATIONAL";
    public static final int MODE_DOCUMENT = 0;
    public static final int MODE_FLATTENED_DOCUMENTS = 1;
    public static final int MODE_RELATIONAL = 2;
    
    protected Transport task = null;   
    HttpCall httpCall = null;   
    protected CollectionModes handler;
    /**
     * Last handler failure captured by the write and end methods; each new capture overwrites the
     * previous one.
     */
    protected RSBException error = null;
    /**
     * Reset at the start of each readDocument; once close sets it, exceptions from the running
     * read are treated as cancellation.
     */
    private boolean closed = false;
    /**
     * When true, readDocument calls endDocument itself and passes the handler over directly. When
     * false it wraps the handler in DelegatingCharHandler and does not call endDocument.
     */
    protected boolean autoFlush = true; 
    protected boolean utf8Only = true;
    protected boolean hasError = false;
    /**
     * Only BASE64, HTML and XML, matched case-sensitively, trigger a decode of the text; any other
     * value, including NONE, passes text unchanged.
     */
    protected String dataFormat = "NONE";    
    private ErrorChecker errorChecker;
    
    protected void readDocument(RSBContext cxt, String uri) throws RSBException {
        	
        ConnectionProperties cred = ((ConnectionProperties) cxt.getObject("connection"));
        closed = false;

        String baseDir = cxt.getInput("filelocation");
        String text = cxt.getInput("text");
        boolean ignorecontenttype = StringUtils.toBoolean(cxt.getInput("ignorecontenttype"), false);
        // parsedata defaults to true, so jsonmode is off unless parsedata is explicitly false; it
        // only matters when no handler is set.
        boolean jsonmode = !StringUtils.toBoolean(cxt.getInput("parsedata"), true);
        hasError = false;
        
        // With both given, the uri branch runs and text is ignored.
        if (StringUtils.isNullOrEmpty(uri) && StringUtils.isNullOrEmpty(text)) {
            throw new ConnectorException("The uri or text attribute must be specified.");
        }

        if(!StringUtils.isNullOrEmpty(uri)) {          
	        boolean failed = false;
	        try {
	        	ProviderType storage = ConnectionStrings.detectStorageType(uri, cred);                      
	                       	           
	            if (storage == ProviderType.UNKNOWN) {
	                throw new ConnectorException("Could not resolve URI " + uri + ", check that a file exists there");
	            }
	            if (storage == ProviderType.LOCAL_FILE) {
	                uri = StringUtils.combinePath(baseDir, StringUtils.toLocalPath(uri));	                
	                if (!utf8Only) {
	                	byte[] data = StringUtils.readFileBytes(cxt, uri);
	                	// One-element arrays act as out-parameters. The preamble length is used
	                	// only when decodeText reports Unicode, so a 3-byte preamble, for example,
	                	// is skipped and decoding starts at offset 3.
	                	boolean[] isUnicode = new boolean[1];
	                	int[] preambleLen = new int[1];
	                	String encoding = TextContent.decodeText(data, "utf-8", isUnicode, preambleLen);
	                	if (!isUnicode[0]) {
	                		preambleLen[0] = 0;
	                	}
	                	String textStr = StringUtils.decodeBytes(data, preambleLen[0], data.length - preambleLen[0], encoding);
	                	
	                	if (dataFormat.equals("BASE64")) {
	                		textStr = StringUtils.decodeBase64(textStr);
	                	} else if (dataFormat.equals("HTML")) {
	                		textStr = StringUtils.htmlDecode(textStr);
	                	} else if (dataFormat.equals("XML")) {
	                		textStr = StringUtils.xmlDecode(textStr);
	                	}
	                	writeText(textStr);
	                	if (autoFlush) {
	                		endDocument();
	                	}
	                	// This early return still passes through finally, which calls cancelTask
	                	// and throws any error writeText or endDocument recorded.
	                	return;
	                }
	            }
	          
	            RSBItem data = cxt.createItem();
	            StringUtils.copyAttributes(cxt.getInputItem(), data, false);	            
	            data.setAttr("URI", uri);
	
	            AppAttributeUtil.applyAttributes(data, cred);
	            UriHelper.applyConnectionSettings(cxt, data, cred);
	            
	            ConnectionConfig config = new ConnectionConfig(cxt, data);
	            
	            if (this.handler != null) {            	
	            	// Copies the result-code, success-code and error-message settings under second
	            	// names before the ErrorChecker is built from this item.
	            	data.appendAttr("errorcodepath", data.getAttr("resultcodexpath"));
	            	data.appendAttr("successcodepath", data.getAttr("resultsuccesscode"));
	            	data.appendAttr("errormessagepath", data.getAttr("errormsgxpath"));
	            	
	            	errorChecker = new ErrorChecker(data);
	            	this.handler.setErrorChecker(errorChecker);
	            	if (autoFlush) {
	            		config.setHandler(this.handler);
	            	} else {
	            		config.setHandler(new DelegatingCharHandler(this.handler));
	            	}
	            } else if (jsonmode) {
	            	config.setHandler(new CharCountingWriter(this));
	            }            
	
	            if (storage == ProviderType.HTTP || storage == ProviderType.HTTPS) {
	            	this.httpCall = new HttpCall(config, this.handler);
	            	httpCall.setIgnoreContentType(ignorecontenttype);
	            	this.task = StorageProviderFactory.getInstance().createWith(config, this.httpCall);
	            } else if (storage == ProviderType.LOCAL_FILE) {
	            	this.task = StorageProviderFactory.getInstance().createWith(config, new TextContent(config));
	            } else {
	            	// Any source other than HTTP(S) or a local file is rejected here when utf8Only
	            	// is false.
	            	RsbOperationBase.checkCloudEncoding(true, utf8Only);
	                this.task = StorageProviderFactory.getInstance().create(config);
	            }
	            
	            ListingEntry le = new ListingEntry(config.getConnectionType(), config.getPath());                                                 
	            this.task.open(le);
	
	            if (autoFlush) {
	            	endDocument();
	            }
	        }
	        catch (Exception ex) {
	        	// After close, the exception is swallowed; failed is cleared so finally can still
	        	// throw a handler error recorded earlier.
	        	failed = true;
	        	if (this.closed) {
	        		failed = false;
	        		return;
	        	}
	        	if (ex instanceof RSBException) {
	        		throw (RSBException) ex;
	            } else {
	            	throw new ConnectorException(ex);
	            }
	        }
	        finally {
	        	cancelTask();
	        	// a recorded handler error is reported only when the operation itself did not fail
	            if (!failed && this.error != null) {
	            	throw this.error;
	            }
	        }       
        } else {
        	if (dataFormat.equals("BASE64")) {
        		text = StringUtils.decodeBase64(text);
        	} else if (dataFormat.equals("HTML")) {
        		text = StringUtils.htmlDecode(text);
        	} else if (dataFormat.equals("XML")) {
        		text = StringUtils.xmlDecode(text);
        	}
        	writeText(text);
        	if (autoFlush) {
        		endDocument();
        	}
        	if (this.error != null) {
        		throw this.error;
        	}
        }
    }

    private static void checkCloudEncoding(boolean isCloud, boolean utf8Only) throws RSBException 
    {        
        if (isCloud) {
            if (!utf8Only) {
                throw new ConnectorException("Cloud sources that do not use UTF-8 encoding are not supported at this time.");
            }
        }
    }
        
    /**
     * release runs on every exit of the uri branch; close uses cancel instead.
     */
    private void cancelTask() {
        if (this.task != null) {
        	this.task.release();
        }
    }
    
    /**
     * Returns at once on repeat calls. closed is set before endDocument so a read failing after
     * this point is treated as cancellation, and any exception here is dropped.
     */
    public void close() {
        if (this.closed) {
            return;
        }

        try  {
            this.closed = true;
            endDocument();

            if (this.task != null) {
            	this.task.cancel();
            }
        }
        catch (Exception e) {
            // ignored
        }        
    }
     
    @Override
    public void cancelOperation() {
        close();
    }

    public void writeChars(char[] buffer, int off, int len) {
    	try {
    		if (this.handler != null) {
        		this.handler.writeChars(buffer, off, len);
        	}
    	} catch (RSBException e) {
    		error = e;
    	} catch (Exception e) {
    		error = new ConnectorException(e);
    	}    	   	
    }
    
    /**
     * Unlike writeChars, only RSBException is captured here.
     */
    public void writeText(String data) {
    	try {
    		if (this.handler != null) {
        		this.handler.writeText(data);
        	}
    	} catch (RSBException e) {
    		error = e;
    	}
    }
    
    /**
     * Checks run only while no error is recorded: the ErrorChecker if present, otherwise for an
     * XmlReader getValue of resultcodexpath must equal resultsuccesscode, ignoring case. For
     * example 200 against 200 passes, while 404 against 200 throws with the errormsgxpath value.
     * Without a result code, any error message throws. A thrown check skips handler.close.
     */
    public void endDocument() {
    	try {
    		if (this.handler != null) {
        		if (this.error == null)
        		{
        			if(errorChecker != null) {
        				RSBException ex = this.errorChecker.buildException();
        				if(ex != null) {
        					throw ex;
        				}
        			} else {
        				if (this.handler instanceof XmlReader) {            		
                			XmlReader jh = (XmlReader) this.handler;                        	
                			if (!StringUtils.isNullOrEmpty(jh.getValue("resultcodexpath"))) {
                				if (!StringUtils.equalsIgnoreCase(jh.getValue("resultcodexpath"), jh.getValue("resultsuccesscode"))) {
                					throw new RSBException("JSONGetOps", jh.getValue("errormsgxpath"));                					
                				}            				
                			}
                			else if (!StringUtils.isNullOrEmpty(jh.getValue("errormsgxpath"))) {
                				throw new RSBException("JSONGetOps", jh.getValue("errormsgxpath"));
                			}            			
                		}
        			}      			
        		}
        		this.handler.close();
        	}
    	} catch (RSBException e) {
    		error = e;
    	} catch (Exception e) {
    		error = new ConnectorException(e);
    	}
    }
    
}
