/*
 * Helpers for building a random token from a key and for completing a user name with a domain
 * taken from an address.
 */
package NorriTix;

class AuthUtil
{
  /**
   * The result depends on a secure random value. It therefore differs between calls
   * and cannot be recomputed later from the key alone.
   */
  public static String generateToken(CryptoSettings key, int tokenType)
    {
        long timeStamp = new java.security.SecureRandom().nextLong();

        return StringUtils.toText(ByteUtils.encode(8, ByteUtils.encode(tokenType, StringUtils.toBytes(key.hashCode() + "" + timeStamp))));
    }


 public static String appendAddress(String userEmail, String ip) {

        if (ip.indexOf("<")  > 0)  {
            int indexStart = ip.indexOf("<") + 1;
            if  (indexStart > 0) {
                int indexEnd = ip.indexOf(">", indexStart);
                if (indexEnd > indexStart) {
                    ip = ip.substring(indexStart, indexEnd);
                } else {
                    ip = ip.substring(indexStart);
                }
            }
        }
       int indexAt = ip.indexOf("@");
       if (userEmail.indexOf("@") < 0) {
           if (indexAt >= 0) {
               ip = ip.substring(indexAt);
           } else {
               ip = "@" + ip;
           }
           if (userEmail.indexOf(ip) < 0) {
               userEmail = userEmail +  ip;
           }

       }
        return userEmail;
    }

}
