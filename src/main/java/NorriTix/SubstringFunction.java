/*
 * Implements SQL-style SUBSTRING: it takes a string, a 1-based start and a length, and returns the
 * matching part clipped at the string's end. It needs exactly three parameters; a null first
 * parameter yields null.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

/**
 * Implements the function SUBSTRING
 */
public class SubstringFunction extends BaseFormatter implements RSBFormatter {
    
    public SubstringFunction() {
        super();
    }
    
    @Override
    public String info() {
        return "<rsb:info title='SUBSTRING(expression,integer_start,integer_length)' " + 
        	   "desc='Returns the part of the string with the specified length; starts at the specified index.'>" +
        	   "<ns prefix=SqlString         name=http://www.formatters.example/formatters/string />" +
               "<input name='expression' desc='The character string.' req='true' />" +  
               "<input name='start' desc='The positive integer that specifies the start index of characters to return.' req='true'/>" +  
               "<input name='length' desc='The positive integer that specifies how many characters will be returned.' req='true'/>" +  
               "<output desc='The part of the string.'/>" +
               "</rsb:info>";
    }

    /**
     * Returns the part of the string with the parameter length. Starts at the parameter
     * substart position.
     */
    @Override
    public String format(String[] parms) throws RSBException {
        if (parms != null && parms.length == 3) {
        	if (parms[0] == null) return null;
        	
        	String result = parms[0];
        	int start = -1;
        	try {
        		// Converts the 1-based start to a 0-based index. An unparsable start keeps -1, and
        		// anything below 1 is clamped to index 0, so start 0 and start "x" both begin at
        		// the first character.
        		start = Integer.parseInt(parms[1]) - 1;
        	}
        	catch (Exception e) {
        		// ignore
        	}
        	if (start < 0) start = 0;
        	// A start at or past the end gives an empty string; for example, ("abc", 5, 2) returns
        	// "".
        	if (start >= result.length()) {
        		return "";
        	}
        	
        	int length = -1;
        	try {
        		// An unparsable length stays -1 and is reported like a negative one. Zero is
        		// allowed and returns "".
        		length = Integer.parseInt(parms[2]);
        	}
        	catch (Exception e) {
        		// ignore
        	}
        	if (length < 0) {
        		throw ExceptionFactory.create(
        				StringUtils.nameOf(this), "You must specify a positive number for the length.");
        	}
        	
        	// The end is clipped to the string length. For example, ("abcdef", 3, 10) gives start
        	// 2 and end min(6, 12) = 6, so "cdef".
        	return result.substring(start, Math.min(result.length(), start + length));
        }

        throw ExceptionFactory.create(
        		StringUtils.nameOf(this), "You must set three parameters.");
    }
}
