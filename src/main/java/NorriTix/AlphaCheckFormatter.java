/*
 * Reports whether an attribute value consists only of letters, returning caller-chosen strings
 * instead of a fixed boolean. format reads up to two optional parameters as the positive and
 * negative results, then scans the value one character at a time. info describes the same contract
 * in the rsb:info markup.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

/**
 * Implements the AlphaCheck formatter which returns true if and only if the attribute 
 * value contains letters and all of them are alphabetic.
 */
public class AlphaCheckFormatter  extends BaseFormatter implements RSBFormatter { 

	@Override
    public String info() {
		return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([ifalpha][, ifnotalpha])]' " +
        		"desc='Returns true (or ifalpha) if all characters in the attribute value are alphabetic and there is at least one character"+ 
        		", false (or ifnotalpha) otherwise.'>" +
        		"<ns prefix=String         name=http://www.formatters.example/formatters/string />" +
                "<input name='ifalpha' desc='The optional value returned if the attribute value is alphabetic.' default= 'true' />" +
                "<input name='ifnotalpha' desc='The optional value returned if the attribute value is not alphabetic.' default= 'false' />" +
                "<output desc='The string true/false or ifalpha/ifnotalpha as described.'/>" +
        		"</rsb:info>";		
    }

	@Override
	public String format(String input, String[] parms) throws RSBException {
		// These defaults apply when parms is null or too short. A single parameter replaces only
		// the positive result, so ("abc", ["yes"]) gives "yes" and ("a1", ["yes"]) gives "false".
		String ifalpha = "true";
		String ifnotalpha = "false";
		
		if (parms != null && parms.length > 0) {
			ifalpha = parms[0];
		}
		
		if (parms != null && parms.length > 1) {
			ifnotalpha = parms[1];
		}
		
		// Empty input is not alphabetic
		if (StringUtils.isNullOrEmpty(input)) return ifnotalpha;

		// Validate input
        for (int i = 0; i < input.length(); i++) {
            // Character.isLetter accepts letters from any script, so "é" passes. The first digit,
            // space or punctuation mark ends the scan.
            if (!Character.isLetter(input.charAt(i))) {
                return ifnotalpha;
            }
        }
        
        return ifalpha;
	}
}
