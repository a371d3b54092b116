package NorriTix;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * A set of utility functions for dealing with general encoding/decoding tasks.
 */
public class CodecUtil
{  	
	/**
     *  The Encoding Code for UUEncoding data elements.
     */
    public final static int ENCODING_UUENCODE = 0;

    /**
     *  The Encoding Code for XXEncoding data elements.
     */
    public final static int ENCODING_XXENCODE = 1;

    /**
     *  The Encoding Code for BinHex encoding data elements.
     */
    public final static int ENCODING_BINHEX = 2;

    /**
     *  The Encoding Code for Base64 encoding data elements.
     */
    public final static int ENCODING_BASE64 = 3;

    /**
     *  The Encoding Code for Quoted-Printable encoding data elements.
     */
    public final static int ENCODING_QUOTED_PRINTABLE = 4;

    /**
     *  The Encoding Code for MIME encoding data elements.
     */
    public final static int ENCODING_MIME = 5;
    
    /**
     *  The Encoding Code for binary encoding data elements.
     */
    public final static int ENCODING_BINARY = 6;
    
    /**
     *  The Encoding Code for plain text encoding data elements.
     */
    public final static int ENCODING_TEXT = 7;

    /**
     *  The Encoding Code for hexadecimal encoding data elements.
     */    
    public final static int ENCODING_HEX = 8;

    /**
     *  The Encoding Code for url encoding data elements.
     */    
    public final static int ENCODING_URL = 9;

    /**
     *  The Encoding Code for hmac encoding data elements.
     */    
    public final static int ENCODING_HMAC = 10;

    /**
     *  The Encoding Code for plain custom encoding data elements.
     */
    public final static int ENCODING_CUSTOM = 11;

    /**
     *  Encode a single block of bytes using an Encoding Code type.
     *
     *  @param message The bytes to encode.
     *  @param encodeUsing The coding scheme to use.
     *  @exception rssbus.RSBException
     *  @return The encoded bytes.
     */
    public static byte[] encode(byte[] message, int encodeUsing) throws rssbus.RSBException 
    {
    	// Runs the full overload with no HMAC settings and no source name, so strict mode is never
    	// switched on from here.
    	return encode(message, 
    			encodeUsing, 
    			null, 
    			null, 
    			null, 
    			null);
    }

    /**
     *  Encode a single block of bytes with extra arguments using an Encoding Code type.
     *
     *  @param message The bytes to encode.
     *  @param encodeUsing The coding scheme to use.
     *  @param HMACKey The Key to use in combination with the HMAC algorithm.
     *  @param HMACAlgorithm The HMAC algorithm to apply for the data encoding.
     *  @param HMACDashValue The value appended to the HMAC algorithm after a dash.
     *  @param sourceName The name of the data source; when given, strict mode is enabled.
     *  @exception rssbus.RSBException
     *  @return The encoded bytes.
     */ 
    public static byte[] encode(byte[] message, 
    		int encodeUsing, 
    		String HMACKey, 
    		String HMACAlgorithm, 
    		String HMACDashValue, 
    		String sourceName) throws rssbus.RSBException 
    {
        byte[] result=null;
    
        // A null message returns null without creating a coder. An empty array still goes through
        // the coder.
        if (message == null) 
            return message; 
    
        TextEncoder coder = new TextEncoder();
        
        // Every coder gets GUIAvailable=false before any other setting.
        coder.lookupValue("GUIAvailable=false");
        
        // HMAC key and algorithm are applied only for ENCODING_HMAC. For every other code they are
        // ignored, even when given.
        if (encodeUsing == ENCODING_HMAC)
        {
        	if(!StringUtils.isNullOrEmpty(HMACKey))
        		coder.lookupValue("HMACKey=" + HMACKey);
        	
        	if (!StringUtils.isNullOrEmpty(HMACAlgorithm)) 
        	{
        		// With a dash value the algorithm and value are joined by a dash, e.g. "ALG" and
        		// "X" give "HMACAlgorithm=ALG-X". A null or empty dash value leaves the algorithm
        		// as given.
        		if (StringUtils.isNullOrEmpty(HMACDashValue))            
        			coder.lookupValue("HMACAlgorithm="+HMACAlgorithm);
        		else
        			coder.lookupValue("HMACAlgorithm="+HMACAlgorithm+"-"+HMACDashValue);
        	}
        }
        
        // A non-empty source name both names the source and turns strict mode on. Without it,
        // strict mode is left as the coder starts.
        if(!StringUtils.isNullOrEmpty(sourceName))
        {
        	coder.setSourceName(sourceName);
        	coder.setStrict(true);
        }            
                
        coder.setData(message);    
        coder.setEncodingCode(encodeUsing);  
        // Encoding runs here, after data and encoding code are set. The result is then read from
        // getOutput.
        coder.flushBuffer();           
    
        // UUENCODE always ends in an RSBException, and no output is returned for it.
        if (encodeUsing == ENCODING_UUENCODE) 
            throw new rssbus.RSBException("UUdecode", "The UUencoding is not supported.");

        result = coder.getOutput();
    
        return result;
    }

    /**
     *  Decode a single block of bytes using an Encoding Code type.
     *
     *  @param message The bytes to decode.
     *  @param encodeUsing The coding scheme to use.
     *  @exception rssbus.RSBException
     *  @return The decoded bytes
     */
    public static byte[] decode(byte[] message, int encodeUsing) throws rssbus.RSBException 
    {
        // Same null rule as encode: null in, null out.
        if (message == null) 
            return message;

        TextEncoder decoder;
        decoder = new TextEncoder();
        
        decoder.lookupValue("GUIAvailable=false");
        
        // Decoding is always strict, whereas encode sets strict mode only when a source name is
        // given.
        decoder.setStrict(true);
        
        // Decoding runs the coder the other way round. The encoded bytes go in through setOutput,
        // reset runs the decode, and getData returns the plain bytes.
        decoder.setOutput(message);
        decoder.setEncodingCode(encodeUsing);  
        decoder.reset();
    
        // As in encode, UUENCODE always throws.
        if (encodeUsing == ENCODING_UUENCODE) 
            throw new rssbus.RSBException("UUdecode", "The UUencoding is not supported.");
    
        return decoder.getData();
    }

    /**
     *  Builds a MultiPart document from the provided collection of ParamInfo objects.
     *
     *  @param pInfo The ParamInfo objects to be converted to Mime Document Format.
     *  @return The populated MultiPart document
     */
    public static MessageDocument buildMessage(ParamInfo[] pInfo) 
    {   
    	// No headers, and encoding and boundary are left unset on the builder.
    	return buildMessage(pInfo, 
    			false, 
    			null, 
    			null);
    }
    
    /**
     *  Builds a MultiPart document from the provided collection of ParamInfo objects.
     *
     *  @param pInfo The ParamInfo objects to be converted to Mime Document Format.
     *  @param encoding The encoding of the generated document
     *  @return The populated MultiPart document
     */
    public static MessageDocument buildMessage(ParamInfo[] pInfo, 
    		String encoding)
    {
    	return buildMessage(pInfo, 
    			false, 
    			encoding, 
    			null);
    }
   
    /**
     *  Builds a MultiPart document from the provided collection of ParamInfo objects.
     *
     *  @param pInfo The ParamInfo objects to be converted to Mime Document Format.
     *  @param includeHeaders Switch specifying whether or not to generate the headers for the document
     *  @param encoding The encoding of the generated document
     *  @param boundary The boundary for the multi-part message
     *  @return The populated MultiPart document
     */
    public static MessageDocument buildMessage(ParamInfo[] pInfo, 
    		boolean includeHeaders, 
    		String encoding, 
    		String boundary)
    {
        MessageDocument doc = new MessageDocument(); 
        MessageBuilder build = new MessageBuilder();
        
        build.config("GUIAvailable=false");
        
        if(includeHeaders)
        	build.config("IncludeHeaders=true");
        
        if (!StringUtils.isNullOrEmpty(boundary)) 
            build.setBoundary(boundary);
        
        if (!StringUtils.isNullOrEmpty(encoding)) 
            build.setEncoding(encoding);
        
        // pInfo must not be null. An empty array composes a message with no parts. One part is
        // added per entry, so builder part i always matches pInfo[i].
        for(int i = 0; i < pInfo.length; i++) 
        {
            build.addPart();
            
            // Data is set only when non-null, and each string field only when non-empty, so unset
            // fields are never written to the part.
            if (pInfo[i].getData() != null) 
                build.setPartData(i, pInfo[i].getData());
            
            if (!StringUtils.isNullOrEmpty(pInfo[i].getName())) 
                build.setPartName(i, pInfo[i].getName());
            
            if (!StringUtils.isNullOrEmpty(pInfo[i].getFileName()))
                build.setPartFileName(i, pInfo[i].getFileName());
            
            if (!StringUtils.isNullOrEmpty(pInfo[i].getContentType())) 
                build.setPartContentType(i, pInfo[i].getContentType());

            if (!StringUtils.isNullOrEmpty(pInfo[i].getContentEncoding())) 
                build.setPartContentEncoding(i, pInfo[i].getContentEncoding());

            if (!StringUtils.isNullOrEmpty(pInfo[i].getContentDisposition())) 
                build.setPartContentDisposition(i, pInfo[i].getContentDisposition());
            
            if (!StringUtils.isNullOrEmpty(pInfo[i].getContentId())) 
                build.setPartContentId(i, pInfo[i].getContentId());
         
            if (!StringUtils.isNullOrEmpty(pInfo[i].getCharset())) 
                build.setPartCharset(i, pInfo[i].getCharset());
            
            if (!StringUtils.isNullOrEmpty(pInfo[i].getHeaders()))
                build.setPartHeaders(i, pInfo[i].getHeaders());   
            
            // Options are passed for every part, even when null.
            build.setPartOptions(i, pInfo[i].getOptions());
        }
        
        // Headers and body are read only after compose.
        build.compose();
        doc.setHeaders(build.getHeaders());
        doc.setBody(build.getBody());
        return doc;
    }

    /**
     *  Takes a MultiPart mime document and breaks it into ParamInfo objects.
     *
     *  @param doc The MimeMultiPart document.
     *  @return The parsed message.
     */
    public static ParsedMessage parseMessage(byte[] doc) 
    {
    	return parseMessage(doc, 
    			null, 
    			null,
    			null);
    }
    
    /**
     *  Takes a MultiPart mime document and breaks it into ParamInfo objects.
     *
     *  @param doc The MimeMultiPart document.
     *  @param boundary The boundary for the multi-part message.
     *  @return The parsed message.
     */
    public static ParsedMessage parseMessage(byte[] doc, 
    		String boundary)
    {
    	return parseMessage(doc, 
    			boundary, 
    			null,
    			null);
    }

    /**
     *  Takes a MultiPart mime document and breaks it into ParamInfo objects.
     *
     *  @param doc The MimeMultiPart document.
     *  @param boundary The boundary for the multi-part message.
     *  @param charSet The CharSet encoding to be used.
     *  @return The parsed message.
     */
    public static ParsedMessage parseMessage(byte[] doc, 
    		String boundary, 
    		String charSet)
    {
    	return parseMessage(doc, 
    			boundary,
    			charSet,
    			null);
    }
    
    /**
     *  Takes a MultiPart mime document and breaks it into ParamInfo objects.
     *
     *  @param doc The MimeMultiPart document.
     *  @param boundary The boundary for the multi-part message.
     *  @param charSet The CharSet encoding to be used.
     *  @param tempFilePath The file path of a temporary file
     *  @return The parsed message.
     */
    public static ParsedMessage parseMessage(byte[] doc, 
    		String boundary, 
    		String charSet,
    		String tempFilePath)
    {
        // doc must not be null, because the ByteArrayInputStream constructor reads its length.
        return parseMessageStream(
        		new ByteArrayInputStream(doc), 
        		boundary,
        		charSet,
        		tempFilePath);
    }
    
    /**
     *  Takes a MultiPart mime document file and breaks it into ParamInfo objects.
     *
     *  @param doc The path of the MimeMultiPart document.
     *  @param boundary The boundary for the multi-part message.
     *  @param charSet The CharSet encoding to be used.
     *  @return The parsed message.
     */
    public static ParsedMessage parseMessageFile(String doc, 
    		String boundary, 
    		String charSet) throws FileNotFoundException
    {
        return parseMessageFile(doc, 
        		boundary, 
        		charSet, 
        		null);    	
    }
    
    /**
     *  Takes a MultiPart mime document file and breaks it into ParamInfo objects.
     *  When a temporary file path is given, part contents are stored as file paths
     *  instead of in-memory data.
     *
     *  @param doc The path of the MimeMultiPart document.
     *  @param boundary The boundary for the multi-part message.
     *  @param charSet The CharSet encoding to be used.
     *  @param tempFilePath The file path of a temporary file
     *  @return The parsed message.
     */
    public static ParsedMessage parseMessageFile(String doc, 
    		String boundary, 
    		String charSet, 
    		String tempFilePath) throws FileNotFoundException
    {   	
    	// A missing file throws FileNotFoundException here, before the try, so there is nothing to
    	// close. The 10240-byte buffer batches reads from the file.
    	InputStream is = new BufferedInputStream(new FileInputStream(doc), 10240);
    	try
    	{
    		return parseMessageStream(is, 
    				boundary, 
    				charSet, 
    				tempFilePath);
    	}
    	finally
    	{
            // Close errors are swallowed so they cannot replace the parsed result or an exception
            // thrown by the parse.
            try{is.close();}catch(Throwable t){}
    	}
    }
    
    // Shared parsing routine for byte arrays and files.
    private static ParsedMessage parseMessageStream(InputStream stream,  
    		String boundary, 
    		String charSet, 
    		String tempFilePath)
    {
    	ParsedMessage pmsg = new ParsedMessage();
    	ParamInfo[] pInfo;
        MessageBuilder build = new MessageBuilder();
        
        build.config("GUIAvailable=false");
        
        // Each option is applied only when non-empty. Otherwise the builder keeps its own setting.
        if (!StringUtils.isNullOrEmpty(boundary)) 
        { 
        	build.setInputBoundary(boundary);  
        }
        
        if (!StringUtils.isNullOrEmpty(charSet))  
        { 
        	build.config("CharSet="+charSet);
        }
        
        if (!StringUtils.isNullOrEmpty(tempFilePath))  
        { 
        	build.config("TempFilePath="+tempFilePath);
        }
        
        // The stream is read here but never closed; closing is left to the caller.
        build.parse(stream);
        
        // One ParamInfo per parsed part, kept in part order.
        pInfo = new ParamInfo[build.getPartCount()];  
        for (int i = 0; i < build.getPartCount(); i++) 
        {  
            pInfo[i] = new ParamInfo();
            
            pInfo[i].setName(build.getPartName(i));
            pInfo[i].setFileName(build.getPartFileName(i));
            pInfo[i].setContentType(build.getPartContentType(i));
            pInfo[i].setContentEncoding(build.getPartContentEncoding(i));

            pInfo[i].setHeaders(build.getPartHeaders(i));
            pInfo[i].setSize(build.getPartSize(i));
            pInfo[i].setContentDisposition(build.getPartContentDisposition(i));
            pInfo[i].setContentId(build.getPartContentId(i));
            pInfo[i].setCharset(build.getPartCharset(i));
            
            // With a temp file path, each part carries a file path and no data. Without one, it
            // carries data and no file path. Size and header fields are set either way.
            if(!StringUtils.isNullOrEmpty(tempFilePath))
            {
            	pInfo[i].setFilePath(build.getPartFilePath(i));
            }
            else
            {
            	pInfo[i].setData(build.getPartData(i));
            }
        }
        pmsg.setItems(pInfo);
        
        // The message name is taken from the builder after all parts are read.
        pmsg.setName(build.getName());
        
        return pmsg;
    }
}
