/*
 * Computes an HMAC-SHA1 of the input value, keyed by the UTF-8 bytes of the first parameter. The
 * result is Base64 by default, or hex text when the second parameter reads false. info gives the
 * usage text, and format does the work, wrapping any failure in an RSBException.
 */
package NorriTix;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import rssbus.RSBException;
import rssbus.RSBFormatter;

/**
 * Formatter that computes an HmacSHA1 of a string with the passed-in key.
 */
public class HmacSha1Formatter extends BaseFormatter implements RSBFormatter
{
    @Override
    public String info ()
    {
        // The key input is required, and toBase64 is optional with a default of true, which
        // matches the toBoolean default used in format.
        return "<rsb:info title='[rss:attr | hmacsha1([key], [toBase64])]' desc='Encrypt a string with the passed-in key and HmacSHA1 algorithm.'>"
                + "<ns prefix=String         name=http://www.rssbus.com/formatters/string />"
                + "<input name='key' desc='The string as a secret key used for encryption.' required='true' />"
                + "<input name='toBase64' desc='The optional boolean value that specifies whether to convert the result into a base 64 encoded string. Default is true.' required='false' />"
                + "<output desc='The encrypted result.'/>"
                + "</rsb:info>";
    }

    @Override
    public String format (String val, String []params) throws RSBException
    {
        // validate the minimum number of parameters
        if (params.length < 1)
        {
            throw new RSBException (StringUtils.nameOf (this), "You must set at least one parameter.");
        }
        // return the value if empty
        if (StringUtils.isNullOrEmpty (val))
            return val;
        try
        {
            byte []key = params[0].getBytes ("UTF-8");
            Mac mac = Mac.getInstance ("HmacSHA1");
            mac.init (new SecretKeySpec (key, "HmacSHA1"));
            byte []rawHmac = mac.doFinal (val.getBytes ("UTF-8"));
            // If the second parameter is absent, or toBoolean reads it as true, the output stays
            // Base64; only an explicit false switches to hex.
            if (params.length > 1 && !StringUtils.toBoolean (params[1], true))
                return StringUtils.toText (StringUtils.encodeHex (rawHmac, true));
            return StringUtils.toBase64 (rawHmac);
        }
        catch (Exception e)
        {
            // Only the exception's text and its cause are passed on, not the exception itself.
            throw new RSBException (StringUtils.nameOf (this), e.toString (), e.getCause ());
        }
    }
}
