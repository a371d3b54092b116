package NorriTix;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class HmacMd5Formatter extends BaseFormatter implements RSBFormatter {

  @Override
  public String info() {
    // This describes the call signature and arguments to the formatter host.
    return "<rsb:info title='[rss:attr | hmacmd5([key], [toBase64])]' "
         + "desc='Encrypt a string with the passed-in key and HmacMD5 algorithm.'>"
         + "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
         + "<input name='key' desc='The string as a secret key used for encryption.' required='true' />"
         + "<input name='toBase64' desc='The optional boolean value that specifies whether to convert the result into a base 64 encoded string. Default is true.' required='false' />"
         + "<output desc='The encrypted result.'/>"
         + "</rsb:info>";
  }

  /**
   * Encrypt a string with the passed-in key and HmacMD5 algorithm.
   *
   * @param value the string to be encrypted.
   * @param args [0] a string as the secret key to be used for encryption; [1] a boolean value to specify whether to convert the result to a base 64 string.
   * @return the HmacMD5 result, base 64 encoded unless args[1] is false.
   * @throws RSBException if no key is given or the computation fails.
   */
  @Override
  public String format(String value, String[] args) throws RSBException {
    // The key argument is required even when value is empty, so this check runs before the
    // empty-input return.
    if (args.length < 1)
      throw new RSBException(StringUtils.nameOf(this), "You must set at least one parameter.");

    // A null or empty input is returned as is, without computing a MAC.
    if (StringUtils.isNullOrEmpty(value))
      return value;

    try {
      // The key and the message are both taken as UTF-8 bytes, so non-ASCII text hashes by its
      // UTF-8 form.
      byte[] key = args[0].getBytes("UTF-8");
      Mac mac = Mac.getInstance("HmacMD5");
      SecretKeySpec keySpec = new SecretKeySpec(key, "HmacMD5");
      mac.init(keySpec);

      byte[] result = mac.doFinal(value.getBytes("UTF-8"));

      // toBase64 defaults to true. Only an explicit false selects the StringUtils.encodeHex
      // form.
      if (args.length > 1 && !StringUtils.toBoolean(args[1], true))
        return StringUtils.toText(StringUtils.encodeHex(result, true));

      return StringUtils.toBase64(result);
    }
    catch (Exception ex) {
      // The message is the exception's own text. The cause passed on is that exception's cause,
      // not the exception itself.
      throw new RSBException(StringUtils.nameOf(this), ex.toString(), ex.getCause());
    }
  }
}
