/*
 * Holds an ASN.1 time as text, tagged 23 (UTCTime) or 24 (GeneralizedTime), and moves it to and
 * from DER. setCurrentTime picks the tag from the length of the generated string. getFullTime
 * widens the value to a four-digit year without the trailing 'Z'. decodeContent takes both the
 * text and the tag from the decoded element, so either form can be read back.
 */
package NorriTix;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** An ASN.1 UTCTime value.
 */
class Asn1UtcTime extends Asn1TimeBase {

    String value = "";

    /** Empty constructor
     */
    public Asn1UtcTime () {
        tag = 23;
        setConstructed (false);
    }
    
    /** value constructor
     * 
     * @param value The value
     */
    public Asn1UtcTime (String value) {
        tag = 23;
        this.value = value;
        setConstructed (false);
    }    
    
    public void setCurrentTime () {
    	value = utcNow ();
    	// utcNow gives 13 characters (yyMMddHHmmss plus 'Z') for the two-digit form and 15 for the
    	// four-digit form, which needs tag 24.
    	if(value.length()==13)
        tag = 23;
    	else
    		tag = 24;
    }
    
    // years before 2050 use the two-digit UTCTime form, later ones the four-digit form
    private static String utcNow () {
        DateFormat dateFormat;
        dateFormat = new SimpleDateFormat ("yyMMddHHmmss");
        dateFormat.setTimeZone (TimeZone.getTimeZone ("GMT"));
        String utcTime = dateFormat.format (new Date ()) + "Z";
        dateFormat = new SimpleDateFormat ("yyyyMMddHHmmss");
        dateFormat.setTimeZone (TimeZone.getTimeZone ("GMT"));
        String genTime = dateFormat.format (new Date ()) + "Z";
        if (genTime.substring (0, 4).compareTo ("2050") < 0)
        	return utcTime;
        return genTime;
    }
    
	/** Returns the full time string with a four-digit year and without the trailing 'Z'.
	 */
    public String getFullTime () {
        String fullTime = "";
        
    	if (tag == 23 && value.length() == 13) {
    		
        	// Two-digit years below 50 become 20xx and the rest 19xx, so "491231120000Z" turns
        	// into "20491231120000Z" and "991231120000Z" into "19991231120000Z".
        	if (Integer.parseInt(ByteUtils.substring (value, 0, 2)) < 50)
        		fullTime = "20" + value;
        	else
        		fullTime = "19" + value;
    	}
        else if (tag == 24 && value.length() == 15) {
        	fullTime = value;
    	}
        else
        	throw new ArchiveException("Could not parse the ASN.1 Date.");
        
		if (fullTime.endsWith("Z")) {
    		fullTime = ByteUtils.trimEnd (fullTime, new char[]{'Z'});
    	}
		return fullTime;
    }
    
	@Override
	public void writeTo (DerOutput target) throws ArchiveException {
       	target.writePrimitive (ByteUtils.toBytes (value), tag);
	}

	@Override
	protected void decodeContent () {
		value = ByteUtils.fromBytes (content);
		// The tag is taken from the decoded element, so a decoded GeneralizedTime reaches the
		// tag-24 branch of getFullTime.
		tag = decodedTag;
	}
}
